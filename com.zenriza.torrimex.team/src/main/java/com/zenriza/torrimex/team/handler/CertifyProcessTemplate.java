/*
 * Re-saves every selected ".proc" file through EMF with a certify save option, which marks those
 * processes as certified. All files share one resource set, set up to record unknown features and
 * dangling references instead of failing the load. Save errors are collected and shown to the user
 * only after the loop, then rethrown.
 */
package com.zenriza.torrimex.team.handler;

import com.zenriza.ui.custom.out.Util;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class CertifyProcessTemplate extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		ResourceSet resourceSet = new ResourceSetImpl();
		((ResourceSetImpl) resourceSet).setURIResourceMap(new WeakHashMap<URI, Resource>());
		resourceSet.setURIConverter(new InternalResourceURIConverter(false));
		
		resourceSet.getLoadOptions().put( XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE );
		resourceSet.getLoadOptions().put(	XMLResource.OPTION_PROCESS_DANGLING_HREF, XMLResource.OPTION_PROCESS_DANGLING_HREF_RECORD );
		// Assumes a structured selection; any other selection type fails this cast.
		List<Object> selected = ((IStructuredSelection) selection).toList();
		ExecutionException failure = null;
		for (Object o : selected) {
			// Non-file items and files whose extension is not "proc", or that have no extension,
			// are skipped.
			if (o instanceof IFile && "proc".equals(((IFile)o).getFileExtension())) {
				URI procModelURI = Util.convertIFileToEMFURI((IFile) o);
				// Loads on demand; a load error is thrown here, outside the try below, and ends
				// the command before any later files.
				Resource resource = resourceSet.getResource(procModelURI, true);
				// Saving with this option marks the process as certified
				HashMap<String, Boolean> options = new HashMap<String, Boolean>();
				options.put("com.zenriza.gmf.proc.certify", true);
				// A failed save is printed and reported once all files are done; the remaining
				// selected files are still processed.
				try {
					resource.save(options);
				} catch (Exception e) {					
					e.printStackTrace();
					// Only the first failure is kept: if the second and third files fail, the
					// message names the second.
					if (failure == null) {
						failure = new ExecutionException("Saving process file " + procModelURI + " failed", e);
					}
				}
			}
		}
		if (failure != null) {
			// The dialog is shown before rethrowing so the user sees which file failed.
			MessageDialog.openError(HandlerUtil.getActiveShell(event), "Certify Process Template", failure.getMessage());
			throw failure;
		}
		return null;
	}

	
}
