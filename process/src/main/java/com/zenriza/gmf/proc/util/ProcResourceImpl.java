package com.zenriza.gmf.proc.util;

import com.zenriza.gmf.proc.ActionProcess;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * The XMI resource of a process file.
 */
public class ProcResourceImpl extends XMIResourceImpl {

	/**
	 * Save option: with {@link Boolean#TRUE}, the file's processes are saved as certified.
	 */
	public static final String OPTION_CERTIFY = "com.zenriza.gmf.proc.certify";

	public ProcResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	public void doSave(OutputStream outputStream, Map<?, ?> options) throws IOException {
		if (options != null && Boolean.TRUE.equals(options.get(OPTION_CERTIFY))) {
			for (EObject root : getContents()) {
				if (root instanceof ActionProcess) {
					((ActionProcess) root).setCertified(true);
				}
			}
		}
		super.doSave(outputStream, options);
	}
}
