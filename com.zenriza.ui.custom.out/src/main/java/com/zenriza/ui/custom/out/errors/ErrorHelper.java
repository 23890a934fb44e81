/*
 * Keeps a Draw2D figure's tooltip in step with an error-capable model object. The messages for its
 * error codes become the text of a Label tooltip, and the tooltip is removed when there is no
 * message.
 */
package com.zenriza.ui.custom.out.errors;

import com.drarara.xdi.designer.core.models.ErrorCode;
import com.drarara.xdi.designer.core.models.ErrorDetectionCapability;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;

public class ErrorHelper {

	public static void refreshFigureTooltip(IFigure figure, Object object) {
		if(!(object instanceof ErrorDetectionCapability)){
			return;
		}
		ErrorDetectionCapability errorCapable = (ErrorDetectionCapability) object;
		String errMsg = ErrorCode.getErrorMessages(errorCapable.getErrorsCode());
		if(errMsg != null ){
			if(figure.getToolTip() == null){
				figure.setToolTip(new Label());
			}
			((Label)figure.getToolTip()).setText(errMsg);
		} else if(figure.getToolTip() != null){
			figure.setToolTip(null);
		}
	}
}
