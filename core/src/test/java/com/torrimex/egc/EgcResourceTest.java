/*
 * Loads a handwritten engine configuration from memory through EgcResourceFactoryImpl. It checks
 * how many engines sit under the root's first child, and which URI fragment the resource gives one
 * of them.
 */
package com.torrimex.egc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrimex.egc.util.EgcResourceFactoryImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

class EgcResourceTest {

	private static final String EGC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<egc:Egc xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:egc=\"http://www.torrimex.com/egc\">\n"
			+ "  <engines>\n"
			+ "    <engine name=\"local\" server=\"localhost\" port=\"42000\" user=\"admin\" password=\"secret\"/>\n"
			+ "    <engine name=\"test\" server=\"127.0.0.1\" port=\"42100\"/>\n"
			+ "  </engines>\n"
			+ "</egc:Egc>\n";

	/** Loads as the Runtime view does: any extension, the runtimes under the root's first child. */
	private static List<EObject> runtimes(byte[] content) throws Exception {
		ResourceSet rs = new ResourceSetImpl();
		// The * key maps every extension to this factory, so the extension of the resource URI
		// does not matter.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EgcResourceFactoryImpl());
		// Registering the package under its namespace lets the loader resolve the egc prefix used
		// in the XML.
		rs.getPackageRegistry().put("http://www.torrimex.com/egc", EgcPackage.eINSTANCE);
		// The mem URI only names the resource; its content comes from the byte stream given to
		// load.
		Resource resource = rs.createResource(URI.createURI("mem:/runtimes.egc"));
		resource.load(new ByteArrayInputStream(content), Collections.emptyMap());
		// The path goes from the root, to its first child (the engines element), to the engine
		// elements inside it.
		return resource.getContents().get(0).eContents().get(0).eContents();
	}

	@Test
	void handWrittenFileLoadsWithTheRuntimeViewsIds() throws Exception {
		List<EObject> runtimes = runtimes(EGC.getBytes(StandardCharsets.UTF_8));
		// Two engine elements give two runtimes, and the second one's fragment is built from the
		// element names with a zero-based index.
		assertEquals(2, runtimes.size());
		// the Runtime view's id of an engine
		assertEquals("//@engines/@engine.1", runtimes.get(0).eResource().getURIFragment(runtimes.get(1)));
	}
}
