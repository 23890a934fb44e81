package com.torrimex.ui.criteria.sessionRuntime;

import com.zenriza.ui.common.editor.input.DeliveryEditorInput;
import com.torrimex.ui.navigator.editor.ConnectionEditorPage;
import com.torrimex.ui.navigator.editor.DeliveryEditorPage;
import com.torrimex.ui.navigator.editor.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Form editor of a delivery deployed on a runtime: its details page, which executes it, and its
 * connections page, which tests its connections on the runtimes. An input showing only the
 * connections gets only the second page.
 */
public class DeliveryFormEditor extends FormEditor {

	private final Logger logger = LogManager.getLogger(this.getClass());

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof DeliveryEditorInput)) {
			throw new PartInitException("Invalid input: must be a DeliveryEditorInput"); //$NON-NLS-1$
		}
		super.init(site, input);
		setPartName(input.getName());
	}

	@Override
	protected void addPages() {
		try {
			if (!((DeliveryEditorInput) getEditorInput()).isShowOnlyConnectionTab()) {
				int index = addPage(new DeliveryEditorPage(this) {
					@Override
					public void handledViewerChanged(Viewer viewer) {
					}

					@Override
					public void handleCurrentViewerSelection(Viewer viewer) {
					}

					@Override
					public void handleRefresh() {
					}
				});
				setPageText(index, Messages.DeliveryEditorPage_5);
			}
			addPage(new ConnectionEditorPage(this) {
				@Override
				public void handledViewerChanged(Viewer connectionTableViewer) {
				}
			});
		} catch (PartInitException e) {
			logger.warn("unexpected", e); //$NON-NLS-1$
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
