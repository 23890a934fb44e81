/*
 * Diagram document editor that redoes the graphical viewer setup of its GEF/GMF superclasses by
 * reading their private palette splitter, palette flag and preference listener through reflection.
 * With a flyout palette, both the splitter and the viewer get drop listeners so palette tools can
 * be dropped on the diagram. The root edit part's preference store then gets the inherited
 * property change listener. init also sets a composite title image for plug-in inputs from bundles
 * other than the map diagram plug-in.
 */
package com.zenriza.ui.custom.out.fixes;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.tools.CustomCompositeImageDescriptor;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.parts.PaletteToolTransferDropTargetListener;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditorWithFlyOutPalette;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public abstract class DndFixedDiagramEditorWithFlyoutPalette extends DiagramDocumentEditor  {

	public DndFixedDiagramEditorWithFlyoutPalette(boolean hasFlyoutPalette) {
		super(hasFlyoutPalette);
	}
	 
	 
	/**
	 * Runs in place of the inherited setup. If any reflective lookup throws, the exception is only
	 * printed, and the values not yet read keep their defaults of null, false and null.
	 */
	protected void initializeGraphicalViewer() {
		FlyoutPaletteComposite splitter = null;
		Boolean fHasFlyoutPalette = false;
		IPropertyChangeListener propertyChangeListener = null;
		try{
			Field f = DiagramEditorWithFlyOutPalette.class.getDeclaredField("splitter"); //$NON-NLS-1$
			f.setAccessible(true);
			splitter = (FlyoutPaletteComposite)f.get(this);
			f = DiagramEditorWithFlyOutPalette.class.getDeclaredField("fHasFlyoutPalette"); //$NON-NLS-1$
			f.setAccessible(true);
			fHasFlyoutPalette = (Boolean)f.get(this);
			f = DiagramDocumentEditor.class.getDeclaredField("propertyChangeListener"); //$NON-NLS-1$
			f.setAccessible(true);
			propertyChangeListener = (IPropertyChangeListener) f.get(this);
			 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The splitter hooks its drop listener before the viewer contents are loaded, and the
		// palette tool transfer listener is added after that.
		if (fHasFlyoutPalette) {
			splitter.hookDropTargetListener(getGraphicalViewer());
			initializeGraphicalViewerContents();
			getDiagramGraphicalViewer()
					.addDropTargetListener(new PaletteToolTransferDropTargetListener(getGraphicalViewer()));
		} else {
			initializeGraphicalViewerContents();
		}
		
		// Only a DiagramRootEditPart has a preferences hint whose store gets the listener; any
		// other root edit part gets none.
		RootEditPart r = getGraphicalViewer().getRootEditPart();
		if(r instanceof DiagramRootEditPart){
			DiagramRootEditPart	diagramRootEditPart = ((DiagramRootEditPart)r);
			((IPreferenceStore) diagramRootEditPart.getPreferencesHint().getPreferenceStore())
				.addPropertyChangeListener(propertyChangeListener);
		}
	}
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Only plug-in inputs from bundles other than com.zenriza.gmf.map.diagram get the locker
		// title image. In a platform:/plugin URI, segment(1) is the bundle id.
		if(input instanceof URIEditorInput
				&& ((URIEditorInput)input).getURI().isPlatformPlugin()
				&& !((URIEditorInput)input).getURI().segment(1).equals("com.zenriza.gmf.map.diagram")
				&& getConfigurationElement() != null ){
 			// A failure while building the image is logged, and the editor still opens with its
 			// default title image.
 			try{
				CustomCompositeImageDescriptor.INSTANCE.setImages(getConfigurationElement(),CustomCompositeImageDescriptor.LOCKER_IMAGE_URL);
				setTitleImage(CustomCompositeImageDescriptor.INSTANCE.createImage());
			}catch (Exception ex) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR,"com.zenriza.ui.custom.out","icons mess",ex));
			}
		}
	}
}
