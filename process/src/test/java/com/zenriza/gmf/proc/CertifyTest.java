/*
 * Checks the certify save option of ProcResourceImpl. A save without it leaves the process
 * uncertified. A save with it marks the root process as certified but leaves the nested
 * SubActionProcess uncertified, and the nested action survives the round trip.
 */
package com.zenriza.gmf.proc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.gmf.proc.util.ProcResourceFactoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertifyTest {

	private static ActionProcess load(File file) {
		// A new ResourceSet per call forces the file to be read again from disk instead of coming
		// from a cache.
		ResourceSet rs = new ResourceSetImpl();
		// The factory is registered for the "proc" extension so the file is read by
		// ProcResourceImpl, which handles the option.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("proc", new ProcResourceFactoryImpl());
		rs.getPackageRegistry().put(ProcPackage.eNS_URI, ProcPackage.eINSTANCE);
		return (ActionProcess) rs.getResource(URI.createFileURI(file.getAbsolutePath()), true).getContents().get(0);
	}

	@Test
	void savingWithTheCertifyOptionMarksTheProcess(@TempDir Path dir) throws Exception {
		File file = dir.resolve("template.proc").toFile();
		// The file has no certified attribute, so the process loads as uncertified.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<proc:ActionProcess xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" "
				+ "xmlns:proc=\"http://www.example.org/proc\" id=\"p1\" name=\"template\">\n"
				+ "  <action xsi:type=\"proc:SubActionProcess\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" id=\"s1\">\n"
				+ "    <action xsi:type=\"proc:ActionCode\" id=\"a1\" tool=\"copy\"/>\n"
				+ "  </action>\n"
				+ "</proc:ActionProcess>\n");

		// a plain save leaves the process as it was
		Resource resource = load(file).eResource();
		resource.save(new HashMap<String, Object>());
		// Reloading from disk checks what the save actually wrote, not the in-memory object.
		assertFalse(load(file).isCertified());

		// as the Certify handler saves
		resource = load(file).eResource();
		Map<String, Boolean> options = new HashMap<String, Boolean>();
		// The key is the same string as ProcResourceImpl.OPTION_CERTIFY.
		options.put("com.zenriza.gmf.proc.certify", true);
		resource.save(options);
		ActionProcess certified = load(file);
		assertTrue(certified.isCertified());
		SubActionProcess sub = (SubActionProcess) certified.getAction().get(0);
		// Only the resource's top-level contents are certified, so the nested SubActionProcess
		// stays false.
		assertFalse(sub.isCertified());
		assertTrue(sub.getAction().get(0) instanceof ActionCode);
	}
}
