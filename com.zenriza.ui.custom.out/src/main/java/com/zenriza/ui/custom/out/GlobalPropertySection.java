/*
 * Base for tabbed property sections that bind SWT controls to EMF features and write each edit to
 * every selected element. createControls stores the page and, when one is available, the status
 * line, then calls the subclass's initializeControls to build the widgets. The connect methods
 * attach listeners that call setValue or inverseBooleanValue. Each write resolves the input items,
 * turning edit parts into their semantic elements, and puts one command per element into a single
 * CompoundCommand on the editing domain's stack, so one edit is one undo step.
 */
package com.zenriza.ui.custom.out;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xml.type.internal.QName;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.sections.AbstractModelerPropertySection;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.IReadOnlyDiagramPropertySheetPageContributor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public abstract class GlobalPropertySection extends AbstractModelerPropertySection {
	/**
	 * Set only when the page is a PropertiesBrowserPage; otherwise it stays null and
	 * setErrorMessage does nothing.
	 */
	IStatusLineManager statusLineManager;
	TabbedPropertySheetPage tabbedpropertySheet;
	
	@Override
	public void createControls(Composite aParent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		// Stored before the super call so getTabbedPropertySheetPage and isReadOnly can use the
		// page from then on; initializeControls runs last, after the superclass has set up the
		// section.
		tabbedpropertySheet = aTabbedPropertySheetPage;
		super.createControls(aParent, aTabbedPropertySheetPage);
		if (aTabbedPropertySheetPage instanceof PropertiesBrowserPage) {
			statusLineManager = ((PropertiesBrowserPage) aTabbedPropertySheetPage)
					.getStatusLineManager();
		}
		initializeControls(aParent);
	}
	
	protected TabbedPropertySheetPage getTabbedPropertySheetPage() {
		return tabbedpropertySheet;
	}

	public void setErrorMessage(String aMsg) {
		if (statusLineManager != null)
			statusLineManager.setErrorMessage(aMsg);
	}
	
	
	/**
	 * Reacts to mouse release, not to SWT selection events, and writes the fixed theValue to every
	 * input element, even when the button was already selected.
	 */
	protected void connectRadioButton(Button theButton, final EStructuralFeature theFeature, final Object theValue) {
		theButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setValue(theValue, theFeature);
			}
		});
	}
	
	protected void connectCheckBox(Button theButton, final EStructuralFeature theFeature) {
		theButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				inverseBooleanValue(theFeature);
			}
		});
	}
	
	
	
	/**
	 * Writes when focus is lost rather than on each keystroke. For SWT.MULTI text, the traverse
	 * listener cancels traversal, so keys such as Tab and Return go into the text instead of
	 * moving focus.
	 */
	protected void connectText(Text aText, boolean isQname, EStructuralFeature feature) {
		connectText(aText, isQname, feature, true);
		if((aText.getStyle() & SWT.MULTI) != 0){
			aText.addTraverseListener(new TraverseListener() {
				
				@Override
				public void keyTraversed(TraverseEvent e) {
					e.doit = false;
					
				}
			});
		}
	}
	
	/**
	 * Mutable holder that the anonymous listeners in connectText share to track the last recorded
	 * text. Its equals overloads on String rather than overriding Object.equals, and it returns
	 * false while value is null.
	 */
	class Value{
		String value;
		
		boolean equals(String theValue){
			return value != null && value.equals(theValue);
		}
	}
	
	protected void connectText(final Text aText, final boolean isQname, final EStructuralFeature aFeature, boolean validateAfterFocusLost) {
		connectText(aText, isQname, aFeature, validateAfterFocusLost, false);
		
	}
	
	/**
	 * Writes the text into aFeature in one of two modes. With validateAfterFocusLost, the text is
	 * recorded when focus is gained and written when focus is lost, but only if it differs: 'a' on
	 * entry and 'ab' on exit writes 'ab'. Otherwise each key release that changes the text writes
	 * it and then records it. With isQname the text must build a QName; if that throws, an error
	 * dialog shows and nothing is written. A disabled control with setToNullIfDisable writes null
	 * instead.
	 */
	protected void connectText(final Text aText, final boolean isQname, final EStructuralFeature aFeature, boolean validateAfterFocusLost, final boolean setToNullIfDisable) {
		final Value value = new Value();
		if (validateAfterFocusLost) {
			aText.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					value.value =  aText.getText();
				}

				@Override
				public void focusLost(FocusEvent e) {
					if(!value.equals(aText.getText())){
						if (isQname) {
							QName qname = null;
							// The QName is built before the disabled check, so unparsable text
							// shows the error even in the case where null would be written.
							try {
								qname = new QName(aText.getText());
								if(!aText.isEnabled() && setToNullIfDisable){
									setValue(null, aFeature); 
								}else{
									setValue(qname, aFeature); 
								}
							} catch (Exception ex) {
								MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.GlobalPropertySection_0, ex.getMessage());
							}
						} else{
							if(!aText.isEnabled() && setToNullIfDisable){
								setValue(null, aFeature);
							}else{
								setValue(aText.getText(), aFeature);
							}
						}
					}

				}
			});

		} else {
			// Here the holder starts null, so the first key release always writes, even when the
			// text has not changed.
			aText.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					if(!value.equals(aText.getText())){
						if (isQname) {
							QName qname = null;
							try {
								qname = new QName(aText.getText());
								if(!aText.isEnabled() && setToNullIfDisable){
									setValue(null, aFeature);
								}else{
									setValue(qname, aFeature);
								}
							} catch (Exception ex) {
								MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.GlobalPropertySection_1, ex.getMessage());
							}
						} else{
							if(!aText.isEnabled() && setToNullIfDisable){
								setValue(null, aFeature);
							}else{
								setValue(aText.getText(), aFeature);
							}
						}
						// The text is recorded even after a failed QName parse, so further key
						// releases without a change do not reopen the dialog.
						value.value =  aText.getText();
					}
				}

			});
		}

	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void inverseBooleanValue(EStructuralFeature theFeature){
		CompoundCommand cc = new CompoundCommand();
		Iterator it = getInput().iterator();
		Boolean b = null;
		while(it.hasNext()){
			Object o = it.next();
			EObject eob = null;
			if(o instanceof IGraphicalEditPart ep){
				eob = ep.resolveSemanticElement();
			}else
				eob = (EObject) o;
			if(b == null){
				b = (Boolean)eob.eGet(theFeature);
				b = new Boolean(!b.booleanValue());
			}
			cc.append(new SetCommand(getEditingDomain(), eob, theFeature, b));	
		}
		if(!cc.isEmpty())
			getEditingDomain().getCommandStack().execute(cc);
		
	}
	
	protected abstract void initializeControls(Composite aParent);

	@Override
	public void update(Notification msg, EObject aEObject) {
		super.update(msg, aEObject);
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void setValue(Object theNewValue, final EStructuralFeature theFeature){
		CompoundCommand cc = new CompoundCommand();
		Iterator it = getInput().iterator();
		while(it.hasNext()){
			Object object = it.next();
			if (object instanceof WeakReference) {
				object = ((WeakReference) object).get();
			}
			EObject eob = null;
			if(object instanceof IGraphicalEditPart ep){
				eob = ep.resolveSemanticElement();
			}else{
				if(object instanceof EObject){
					eob = (EObject) object;
				}
			}
			if(eob!=null){
				cc.append(new SetCommand(getEditingDomain(), eob, theFeature, theNewValue));
			}
		}
		if(!cc.isEmpty())
			getEditingDomain().getCommandStack().execute(cc);

	
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addValue(Object newValue, EStructuralFeature theFeature){
		CompoundCommand cc = new CompoundCommand();
		Iterator it = getInput().iterator();
		while(it.hasNext()){
			EObject eob = adapt(it.next());
			if(eob != null)
				cc.append(new AddCommand(getEditingDomain(), eob, theFeature, newValue));
		}
		if(!cc.isEmpty())
			getEditingDomain().getCommandStack().execute(cc);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void removeValue(Object value, EStructuralFeature theFeature){
		CompoundCommand cc = new CompoundCommand();
		Iterator it = getInput().iterator();
		while(it.hasNext()){
			EObject eob = adapt(it.next());
			if(eob == null)
				continue;
			EList e = (EList) eob.eGet(theFeature);
			if(e.contains(value))
				cc.append(new RemoveCommand(getEditingDomain(), eob, theFeature, value));
		}
		if(!cc.isEmpty())
			getEditingDomain().getCommandStack().execute(cc);
	}
	
	/**
	 * The primary selection must be an IGraphicalEditPart; any other type makes the cast throw
	 * ClassCastException.
	 */
	public IGraphicalEditPart getSingleInput(){
		return (IGraphicalEditPart) getPrimarySelection();
	}
	
	/**
	 * Returns null for types other than edit parts and EObjects; addValue and removeValue skip
	 * such items.
	 */
	protected EObject adapt(Object o) {
		if (o instanceof IGraphicalEditPart) {
			return ((IGraphicalEditPart) o).resolveSemanticElement();
		} else if (o instanceof EObject) {
			return (EObject) o;
		}
		return null;
	}
	
	@Override
	public void aboutToBeHidden() {
		super.aboutToBeHidden();
		clearModelObjects();
	}
	
	/**
	 * Clears the held model objects only when the section's part is a ProjectExplorer.
	 */
	protected void clearModelObjects() {
		if(getPart() instanceof ProjectExplorer){
			if(getEObjectList() != null)	 
				getEObjectList().clear();
			setEObject(null);
		}
	}
	
	/**
	 * Gets the page's contributor, either directly from the GMF PropertiesBrowserPage or by
	 * adaptation. Reports read-only for a read-only contributor, a DiagramEditor that is not
	 * writable, or a diagram part whose diagram edit part has edit mode disabled. With no
	 * contributor it returns false.
	 */
	protected boolean isReadOnly(){
		ITabbedPropertySheetPageContributor contributor = null;
		if(tabbedpropertySheet instanceof org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage)
			contributor = ((org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage)tabbedpropertySheet).getContributor();
		else if (tabbedpropertySheet instanceof IAdaptable){
			contributor = ((IAdaptable)tabbedpropertySheet).getAdapter(ITabbedPropertySheetPageContributor.class);
		}
		if(contributor!= null){
			if(contributor instanceof IReadOnlyDiagramPropertySheetPageContributor ||
					(contributor instanceof DiagramEditor && !((DiagramEditor)contributor).isWritable())){
				return true;
			}else if (contributor instanceof IDiagramWorkbenchPart){
				if(((IDiagramWorkbenchPart)contributor).getDiagramEditPart() != null &&
						!((IDiagramWorkbenchPart)contributor).getDiagramEditPart().isEditModeEnabled()){
					return true;
				}
			}
		}
		return false;
	}
}
