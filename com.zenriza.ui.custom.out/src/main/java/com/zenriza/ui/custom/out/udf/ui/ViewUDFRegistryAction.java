/*
 * Opens one modeless window listing registered UDFs and, when a UDF is picked there, writes its
 * signature into a source viewer in place of the current selection. A pick inserts text only after
 * setAllowed(true) and while the viewer is undisposed and enabled. The window is built once and
 * reused until it is closed.
 */
package com.zenriza.ui.custom.out.udf.ui;

import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.udf.ui.internal.UDFRegistryUI;
import com.drarara.xdi.designer.core.services.registry.UDF;

import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ViewUDFRegistryAction extends Action {
   
   boolean allowed = false;
   Shell shell = null;
   SourceViewer trgControl = null;

   /**
    * @param trgControl, target control
    */
   public ViewUDFRegistryAction(SourceViewer trgControl) {
	   
      setToolTipText(Messages.ViewUDFRegistryAction_0);
      setImageDescriptor(UDFRegistryUI.udfLibIconURI);
	   
	   this.trgControl = trgControl;
	   
	   trgControl.getControl().addDisposeListener(new DisposeListener() {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Cleared on disposal so the pick handler skips insertion instead of using a disposed
			// viewer.
			ViewUDFRegistryAction.this.trgControl = null;
		}
	});
   }

   public void setAllowed(boolean allowed) {
      this.allowed = allowed;
   }
   
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.action.Action#run()
    */
   @Override
   public void run() {
	   // Closing the window disposes it, so it is rebuilt; otherwise open() just brings the
	   // existing one back.
	   if(shell == null || shell.isDisposed()) {
			Display display = Display.getDefault();
			Shell activeShell = display.getActiveShell();
			shell = new Shell(activeShell,SWT.MODELESS | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.TITLE | SWT.BORDER);
			shell.setText(Messages.ViewUDFRegistryAction_1);
	        shell.setImage(ExtendedImageRegistry.getInstance().getImage(UDFRegistryUI.udfLibIconURI));
			shell.setLayout(new FillLayout());
			
			UDFRegistryUI registryUI = new UDFRegistryUI(new FormToolkit(shell.getDisplay()));
			registryUI.createControl(shell);
			registryUI.addListener(new UDFRegistryUI.Listener() {
				
				@Override
				public void handleUDFSelected(UDF udf) {
					if(allowed 
							&& trgControl != null
							&& !trgControl.getControl().isDisposed()
							&& trgControl.getControl().isEnabled()) {
						
						Point selectionRange = trgControl.getSelectedRange();
						try {
							String s = udf.getFormatedSignature();
							// Only the name followed by an opening parenthesis becomes the full
							// function name, so the argument list stays as formatted.
							s = s.replace( udf.getName() + "(" , udf.getFunctionFullName() + "("); //$NON-NLS-1$ //$NON-NLS-2$
							// x is the offset and y the length, so the selection is overwritten;
							// with no selection the length is zero and the text goes in at the
							// caret.
							trgControl.getDocument().replace(selectionRange.x, selectionRange.y, s);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			shell.setSize(550, 500);
		} 
	   shell.open();
   }
}
