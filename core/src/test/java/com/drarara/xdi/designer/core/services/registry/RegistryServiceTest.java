/*
 * Drives RegistryService the way the cache does. A metadata tree is saved as XMI and reported
 * through handleEvent as a CacheSourceEvent, and the registries only change once handBatchedEvents
 * runs. The first test builds runtimes and UDFs from one file, then follows one runtime through
 * add, change, duplicate and delete while listeners count item and batch events. The second test
 * drives a Registry directly to show that update replaces the items of each listed key in one
 * batch and leaves other keys alone.
 */
package com.drarara.xdi.designer.core.services.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryItemEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent.Event;
import com.drarara.xdi.designer.core.services.internal.RegistryService;
import com.torrimex.md.MdNode;
import com.torrimex.md.util.MdFactoryHelper;

class RegistryServiceTest {

	@TempDir
	File dir;

	/**
	 * Builds an MdNode of the given definition type and name and appends the children in order, so
	 * a whole tree can be written as one nested expression.
	 */
	private static MdNode node(String defType, String name, MdNode... children) {
		MdNode n = MdFactoryHelper.createMdNode(defType);
		n.setName(name);
		n.getNodes().addAll(List.of(children));
		return n;
	}

	/**
	 * Saves the tree as the only root of a new XMI resource in the temporary directory and returns
	 * its URI, which the cache events then carry.
	 */
	private URI save(String name, MdNode root) throws Exception {
		Resource r = new XMIResourceImpl(URI.createFileURI(new File(dir, name).getAbsolutePath()));
		r.getContents().add(root);
		r.save(null);
		return r.getURI();
	}

	@Test
	void fillsRegistriesFromMetadataFilesAsTheCacheReportsThem() throws Exception {
		// The tree holds a runtime with host, port and a prod configuration that overrides both,
		// and a library with prefix str holding one UDF with two parameters and one product.
		URI md = save("runtimes.md", node("Root", "r",
				node("Runtime", "local", node("host", "localhost"), node("port", "42000"),
						node("Configuration", "prod", node("host", "prodhost"), node("port", "1"))),
				node("UDF Library", "strings", node("prefix", "str"),
						node("UDF", "pad", node("description", "Pads"), node("Parameter", "s"), node("Parameter", "n"),
								node("Product", "ORACLE")))));
		RegistryService service = new RegistryService();
		IRegistry<RuntimeEngine> runtimes = service.getRegistry(RuntimeEngine.class);
		List<String> itemEvents = new ArrayList<>();
		// This is a one-element array so that the lambda listener can increment a captured
		// counter.
		int[] batches = { 0 };
		runtimes.addRegistryItemEventListener(new IRegistryItemEventListener() {
			public void handleItemAdded(IRegistryKey key, Object item) {
				itemEvents.add("added " + key);
			}

			public void handleItemRemoved(IRegistryKey key, Object item) {
				itemEvents.add("removed " + key);
			}

			public void handleItemUpdated(IRegistryKey key, Object item) {
				itemEvents.add("updated " + key);
			}
		});
		runtimes.addRegistryBatchEventListener(() -> batches[0]++);

		service.handleEvent(new CacheSourceEvent(Event.ADD, "MD1", null, md));
		// handleEvent only queues the event; the registries and their listeners see the change
		// after this call.
		service.handBatchedEvents();
		RuntimeEngine rt = runtimes.getAll().get(0);
		// The key joins the provider file ID and the runtime name with a slash.
		assertEquals("MD1/local", rt.getKey().toString());
		assertEquals("localhost", rt.getHost());
		// Selecting prod switches the host to the configuration's value. Selecting test, which the
		// file does not define, falls back to the runtime's own port 42000.
		rt.setCurrentConf("prod");
		assertEquals("prodhost", rt.getHost());
		rt.setCurrentConf("test");
		assertEquals("42000", rt.getPort());
		// supportConf holds only when every requested configuration exists: prod alone passes, but
		// prod together with test fails.
		assertTrue(rt.supportConf(new String[] { "prod" }));
		assertFalse(rt.supportConf(new String[] { "prod", "test" }));
		UDF udf = service.getRegistry(UDF.class).getAll().get(0);
		// The library prefix str and the UDF name pad give str.pad. The formatted signature lists
		// the parameters in file order, and the full signature adds the prefix in front of it.
		assertEquals("str.pad", udf.getFunctionFullName());
		assertEquals("pad(s, n)", udf.getFormatedSignature());
		assertEquals("str.pad(s, n)", udf.getFunctionSignature());
		assertEquals("strings", udf.getRegistrationKey().getLibraryName());
		assertEquals(List.of("ORACLE"), udf.getProductCodes());
		assertEquals(1, service.getRegistry(RuntimeEngine.class).find(k -> k.getProviderFileID().equals("MD1")).size());

		// The same file again updates, a duplicate changes nothing, a delete removes: one batch each.
		service.handleEvent(new CacheSourceEvent(Event.CHANGE, "MD1", null, md));
		service.handBatchedEvents();
		service.handleEvent(new CacheSourceEvent(Event.DUPLICATE, "MD1", null, URI.createFileURI("/x/copy.md")));
		service.handBatchedEvents();
		service.handleEvent(new CacheSourceEvent(Event.DELETE, "MD1", null, md));
		service.handBatchedEvents();
		assertEquals(List.of("added MD1/local", "updated MD1/local", "removed MD1/local"), itemEvents);
		assertEquals(3, batches[0]);
		// DELETE clears the file's items from every registry, including the UDF one that has no
		// listeners.
		assertTrue(runtimes.getAll().isEmpty());
		assertTrue(service.getRegistry(UDF.class).getAll().isEmpty());
	}

	@Test
	void registryReplacesTheItemsOfEachFileInOneBatch() {
		// Items are keyed by LevelCodeInfo::getKey, and update replaces them per key of the map it
		// is given.
		Registry<LevelCodeInfo> reg = new Registry<>(LevelCodeInfo::getKey);
		int[] batches = { 0 };
		reg.addRegistryBatchEventListener(() -> batches[0]++);
		reg.update(Map.of("T1", List.of(new LevelCodeInfo("T1", "Table"), new LevelCodeInfo("T1", "Column")),
				"T2", List.of(new LevelCodeInfo("T2", "Table"))));
		// Two keys holding two items and one item give three items in all.
		assertEquals(3, reg.getAll().size());
		// Updating only T1 swaps its two items for one Column item and keeps T2's Table, which
		// leaves Column and Table.
		reg.update(Map.of("T1", List.of(new LevelCodeInfo("T1", "Column"))));
		assertEquals(List.of("Column", "Table"), reg.getAll().stream().map(LevelCodeInfo::getLevelCode).sorted().toList());
		reg.update(Map.of("T3", List.of()));
		// The count is two after three updates: the update with an empty list for an unknown key
		// raised no batch.
		assertEquals(2, batches[0]);
	}
}
