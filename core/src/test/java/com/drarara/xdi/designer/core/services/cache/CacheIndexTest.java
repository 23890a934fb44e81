/*
 * Tests CacheIndex, which maps model files to the ids read from their content, keeps one active
 * file per id and queues an event whenever that choice changes, and ModelFileReader, which reads
 * the id and namespace of a file's root element. Each test calls put, remove, move or enable, then
 * checks the lookups and the events queued since the last drain.
 */
package com.drarara.xdi.designer.core.services.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;

import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent.Event;

class CacheIndexTest {

	private static final String MD_NS = "http://www.torrimex.com/md";

	private final CacheIndex index = new CacheIndex(MD_NS::equals);

	private static URI ws(String path) {
		return URI.createPlatformResourceURI(path, true);
	}

	private static URI plugin(String path) {
		return URI.createPlatformPluginURI("com.zenriza.environment/" + path, true);
	}

	/**
	 * drainEvents empties the queue, so each call shows only the events since the previous drain,
	 * each as type, id, previous URI and current URI, with "null" when there is no previous file.
	 */
	private List<String> events() {
		return index.drainEvents().stream()
				.map(e -> e.getType() + " " + e.getSourceId() + " " + e.getPreviousURI() + " " + e.getCurrentURI())
				.collect(Collectors.toList());
	}

	@Test
	void findsFilesByIdAndIdsByFileOrFragment() {
		index.put(ws("/p/a.map"), "A", null);
		assertEquals(ws("/p/a.map"), index.getActive("A"));
		// The fragment of an indexed file is ignored, so "x" still resolves to A.
		assertEquals("A", index.getId(ws("/p/a.map").appendFragment("x")));
		// Fragment as built by the drop of a file, and as built by the session navigator.
		assertEquals("A", index.getId(ws("/q/other.map").appendFragment("A?fileId=A$name=a$type=map?")));
		assertEquals("A", index.getId(ws("/q/other.proc").appendFragment("A?fileID=A?")));
		// For a file the index does not hold, the id comes from the fileId or fileID entry of the
		// fragment, but only when that id is indexed: B is not, so the result is null.
		assertNull(index.getId(ws("/q/other.map").appendFragment("B?fileId=B$name=b")));
		assertEquals("E1", CacheHelper.extractEltID("E1?fileId=A$name=a$type=map?"));
		assertEquals("map", CacheHelper.extractEltInfo("E1?fileId=A$name=a$type=map?", "type"));
		assertEquals(List.of("ADD A null " + ws("/p/a.map")), events());
		// A file whose content now carries another id leaves the old one.
		index.put(ws("/p/a.map"), "A2", null);
		assertNull(index.getActive("A"));
		assertEquals(List.of("DELETE A null " + ws("/p/a.map"), "ADD A2 null " + ws("/p/a.map")), events());
	}

	@Test
	void duplicatesKeepTheFirstActiveUntilRemoved() {
		index.put(ws("/p/a.map"), "A", null);
		index.put(ws("/p/copy.map"), "A", null);
		index.put(ws("/p/copy2.map"), "A", null);
		// The first file put stays active; the two copies are only queued as DUPLICATE. Removing a
		// copy gives DELETE_DUPLICATE, removing the active file hands the id to the next remaining
		// copy with REPLACE, and removing the last gives DELETE.
		assertEquals(ws("/p/a.map"), index.getActive("A"));
		index.remove(ws("/p/copy2.map"));
		index.remove(ws("/p/a.map"));
		assertEquals(ws("/p/copy.map"), index.getActive("A"));
		index.remove(ws("/p/copy.map"));
		assertNull(index.getActive("A"));
		assertEquals(List.of("ADD A null " + ws("/p/a.map"), "DUPLICATE A null " + ws("/p/copy.map"),
				"DUPLICATE A null " + ws("/p/copy2.map"), "DELETE_DUPLICATE A null " + ws("/p/copy2.map"),
				"REPLACE A " + ws("/p/a.map") + " " + ws("/p/copy.map"), "DELETE A null " + ws("/p/copy.map")), events());
	}

	@Test
	void workspaceFileOverridesPluginFileUntilRemoved() {
		index.put(plugin("tpl/t.proc"), "T", null);
		assertFalse(index.getState(plugin("tpl/t.proc")).isOverridde());
		assertEquals(List.of(), index.getNonTemplateProcesses());
		index.put(ws("/p/t.proc"), "T", null);
		assertEquals(ws("/p/t.proc"), index.getActive("T"));
		// While a workspace file holds the id, both it and the plug-in file report being
		// overridden, and the workspace process is still left out of getNonTemplateProcesses.
		assertTrue(index.getState(plugin("tpl/t.proc")).isOverridde());
		assertTrue(index.getState(ws("/p/t.proc")).isOverridde());
		// A plug-in file indexed after the workspace one does not take over.
		index.put(plugin("tpl/t2.proc"), "T", null);
		assertEquals(ws("/p/t.proc"), index.getActive("T"));
		assertEquals(List.of(), index.getNonTemplateProcesses());
		index.remove(ws("/p/t.proc"));
		// The first plug-in file comes back, not t2 indexed later, and the event is RESTORE from
		// the workspace URI.
		assertEquals(plugin("tpl/t.proc"), index.getActive("T"));
		assertEquals(List.of("ADD T null " + plugin("tpl/t.proc"),
				"OVERRIDE T " + plugin("tpl/t.proc") + " " + ws("/p/t.proc"), "DUPLICATE T null " + plugin("tpl/t2.proc"),
				"RESTORE T " + ws("/p/t.proc") + " " + plugin("tpl/t.proc")), events());
	}

	@Test
	void moveKeepsIdAndRankAndEnablePicksTheActiveFile() {
		index.put(ws("/p/a.map"), "A", null);
		index.put(ws("/p/b.map"), "A", null);
		// A moved file keeps its id and its place as active; moving an unindexed file returns
		// false and changes nothing.
		assertTrue(index.move(ws("/p/a.map"), ws("/q/renamed.map")));
		assertFalse(index.move(ws("/p/unknown.map"), ws("/q/x.map")));
		assertNull(index.getId(ws("/p/a.map")));
		assertEquals(ws("/q/renamed.map"), index.getActive("A"));
		// enable makes the given file active for its id; the entry for Z, whose file was never
		// put, does not stop A from changing.
		index.enable(Map.of("A", ws("/p/b.map"), "Z", ws("/p/z.map")));
		assertEquals(ws("/p/b.map"), index.getActive("A"));
		index.drainEvents();
		index.remove(ws("/p/b.map"));
		assertEquals(List.of("REPLACE A " + ws("/p/b.map") + " " + ws("/q/renamed.map")), events());
	}

	@Test
	void statesListsAndChangeOfTheActiveFile() {
		index.put(ws("/p/m.map"), "M", "http://old/map");
		index.put(ws("/p/indy.build/m.proc"), "M-proc", null);
		index.put(ws("/p/n.map"), "N", MD_NS);
		index.put(ws("/p/x.proc"), "X", null);
		index.put(ws("/p/t.tech"), "TECH", null);
		// Both the map with an outdated namespace and the process under a .build folder report
		// isBuilt, the map with MD_NS does not, and an unindexed file has no state at all.
		assertTrue(index.getState(ws("/p/m.map")).isBuilt());
		assertTrue(index.getState(ws("/p/indy.build/m.proc")).isBuilt());
		assertFalse(index.getState(ws("/p/n.map")).isBuilt());
		assertNull(index.getState(ws("/p/none.map")));
		assertEquals(List.of(ws("/p/m.map")), index.getOutdated());
		assertEquals(List.of(ws("/p/indy.build/m.proc"), ws("/p/x.proc")),
				index.getNonTemplateProcesses().stream().sorted((a, b) -> a.toString().compareTo(b.toString())).toList());
		assertEquals(List.of(ws("/p/t.tech")), index.getActive(u -> "tech".equals(u.fileExtension())));
		index.drainEvents();
		// Putting a file again with the same id queues CHANGE rather than ADD.
		index.put(ws("/p/n.map"), "N", MD_NS);
		assertEquals(List.of("CHANGE N null " + ws("/p/n.map")), events());
	}

	@Test
	void readsIdAndNamespaceOfTheRootElement() throws Exception {
		ModelFileReader.RootInfo info = ModelFileReader.read(new ByteArrayInputStream(
				("<?xml version=\"1.0\"?><xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\" xmi:version=\"2.0\">"
						+ "<md:MdNode xmlns:md=\"" + MD_NS + "\" id=\"UUID_1\" name=\"r\"><nodes id=\"inner\"/></md:MdNode></xmi:XMI>")
						.getBytes(StandardCharsets.UTF_8)));
		// The id and namespace come from the first element inside xmi:XMI, not from the wrapper
		// and not from the nested node with id "inner".
		assertEquals(new ModelFileReader.RootInfo("UUID_1", MD_NS), info);
		assertEquals(new ModelFileReader.RootInfo(null, null),
				ModelFileReader.read(new ByteArrayInputStream("<a><b id='x'/></a>".getBytes(StandardCharsets.UTF_8))));
		// Input that is not XML gives null, whereas a root with no id or namespace gives a
		// RootInfo holding two nulls.
		assertNull(ModelFileReader.read(new ByteArrayInputStream("not xml".getBytes(StandardCharsets.UTF_8))));
	}
}
