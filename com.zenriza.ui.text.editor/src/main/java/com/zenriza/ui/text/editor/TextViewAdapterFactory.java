/*
 * Adapts notation Shape objects to CodeCapability: for that pairing getAdapter builds a new
 * anonymous CodeCapability on every call, and it returns null for any other object or adapter
 * type.
 */
package com.zenriza.ui.text.editor;

import com.drarara.xdi.designer.core.CodeCapability;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Shape;

public class TextViewAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if(adapterType.equals(CodeCapability.class) && adaptableObject instanceof Shape) {
			CodeCapability result = new CodeCapability() {
				
				public EStructuralFeature getEStructuralFeature() {
					// The edited feature is picked by its position, 19, in the Shape class's
					// feature list, so it depends on that list's order.
					return NotationPackage.eINSTANCE.getShape().getEStructuralFeature(19);
				}
				
				public Object getAdapter(Class adapter) {
					return null;
				}
				
				public CodingStyleInfo getCodingStyleInfo() {
					return NONE;
				}
				
				public boolean isEditable() {
					return true;
				}
			};
			return result;
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] {CodeCapability.class};
	}

}
