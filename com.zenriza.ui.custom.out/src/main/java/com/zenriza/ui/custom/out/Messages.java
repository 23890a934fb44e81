/*
 * Holds the plug-in's translatable UI strings as public static String fields that the Eclipse NLS
 * mechanism fills once, when the class is first loaded, from the properties bundle named by
 * BUNDLE_NAME. Callers read a field such as Messages.Util_0 directly. There is no lookup method,
 * so each field name is its own key. Reading any field triggers class initialization, and so the
 * static initializer, before the value is seen. No other state is shared and no call order is
 * needed.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that initializeMessages can be aimed at this class. NLS then treats each public
 * static non-final String field declared here as a message key and assigns it reflectively.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle: messages.properties in this package on the class path.
	 * NLS looks up locale-specific variants of the same base name before falling back to it.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.messages"; //$NON-NLS-1$

	/**
	 * The field name must match a key in the bundle exactly, as in CreateAndUpdateCommand_0=some
	 * text. Renaming a field without renaming its key breaks the link. The fields are not final
	 * because NLS writes them at class initialization, and a field with no key in the bundle gets
	 * a placeholder message rather than staying null.
	 */
	public static String CreateAndUpdateCommand_0;
	public static String CreateAndUpdateCommand_1;
	public static String CreateAndUpdateCommand_10;
	public static String CreateAndUpdateCommand_11;
	public static String CreateAndUpdateCommand_12;
	public static String CreateAndUpdateCommand_2;
	public static String CreateAndUpdateCommand_3;
	public static String CreateAndUpdateCommand_4;
	public static String CreateAndUpdateCommand_6;
	public static String CreateAndUpdateCommand_7;
	public static String CreateAndUpdateCommand_8;
	public static String CustomSelectionListener_0;
	public static String DropTargetListener_17;
	public static String DropTargetListener_10;
	public static String EditorInputManager_61;
	public static String GlobalPropertySection_0;
	public static String GlobalPropertySection_1;
	public static String ImageEffects_0;
	public static String ImageEffects_10;
	public static String ImageEffects_11;
	public static String ImageEffects_12;
	public static String ImageEffects_13;
	public static String ImageEffects_14;
	public static String ImageEffects_15;
	public static String ImageEffects_16;
	public static String ImageEffects_17;
	public static String ImageEffects_18;
	public static String ImageEffects_20;
	public static String ImageEffects_3;
	public static String ImageEffects_8;
	public static String ImageEffects_9;
	public static String Util_0;
	public static String Util_1;
	public static String Util_10;
	public static String Util_17;
	public static String Util_25;
	public static String Util_9;
	public static String Util_94;
	
	public static String EmfActionsReplacer_0;
	public static String TextFilter_1;
	public static String TextViewerSupport_0;
	public static String TextViewerSupport_1;
	
	public static String MapModelExtension_0;
	public static String MapModelExtension_1;
	
	public static String AbstractKeyValueControl_0;
	public static String AbstractKeyValueControl_3;
	public static String AbstractKeyValueControl_5;
	public static String AbstractKeyValueControl_7;
	public static String AbstractKeyValueControl_8;
	
	public static String AbstractUnboundedControl_10;
	public static String AbstractUnboundedControl_12;
	public static String AbstractUnboundedControl_14;
	public static String AbstractUnboundedControl_16;
	public static String AbstractUnboundedControl_8;

	public static String AbstractVariableUsageDecorator_0;
	public static String AbstractVariableUsageDecorator_11;
	
	public static String ControlFactory_5;
	
	public static String ListUnboundedControl_0;
	public static String ListUnboundedControl_1;
	public static String ListUnboundedControl_3;
	
	public static String StringUnboundedControl_0;

	public static String NicePopup_2;
	public static String NicePopup_3;
	public static String IResourceLocker_0;
	public static String SharedResourceDisposer_0;
	public static String SharedResourceDisposer_15;
	public static String SharingReadOnlyEditingDomainFactory_17;
	
	public static String SharingReadOnlyEditingDomainFactory_19;
	public static String SharingReadOnlyEditingDomainFactory_21;
	
	public static String TorrimexURIHelper_3;
	public static String TorrimexURIHelper_34;
	public static String TorrimexURIHelper_5;
	
	public static String ResourceLockerImpl_0;
	public static String OpenSaveEditorsHandler_1;
	public static String OpenSaveEditorsHandler_2;
	public static String OpenSaveEditorsHandler_29;
	public static String OpenSaveEditorsHandler_4;
	public static String OpenSaveEditorsHandler_9;
	
	public static String EditActionProvider_0;
	public static String EditActionProvider_2;

	public static String RefactorActionProvider_6;
	public static String RefactorActionProvider_7;
	
	public static String OutlineWithSearchBar_0;
	public static String OutlineWithSearchBar_1;
	
	public static String RegistryService_0;
	public static String ApplicationHelper_7;
	public static String ViewUDFRegistryAction_0;
	public static String ViewUDFRegistryAction_1;
	public static String UDFRegistryUI_10;
	public static String UDFRegistryUI_12;
	public static String UDFRegistryUI_13;
	
	public static String UDFRegistryUI_16;
	public static String UDFRegistryUI_3;
	public static String UDFRegistryUI_5;
	public static String UDFRegistryUI_8;	

	public static String TabbedPropertyPopup_0;

    /**
     * Keys need not follow the Class_number pattern. These descriptive names are matched the same
     * way, by exact field name.
     */
    public static String BuildMenuOperationDispatcher_notConnectedToRuntimePopupQuestion;
    public static String BuildMenuOperationDispatcher_notConnectedToRuntimePopupTitle;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields and is never instantiated.
	 */
	private Messages() {
	}
}
