/*
 * Tests the resource visitor behind containsBuildableProc by feeding it dynamic proxies built from
 * a project-relative path, a resource type and a project-open flag. Each test creates one visitor,
 * visits resources directly and then reads its count through containsProcess or the boolean that
 * visit returns.
 */
package com.zenriza.ui.custom.out;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import com.zenriza.ui.custom.out.PropertyTester2.ProcessContainedResourceVisitor;

/**
 * The count behind containsBuildableProc, which enables the certify command on several processes.
 */
class PropertyTester2Test {

	/** A resource at the project-relative path; only what the visitor reads. */
	private static IResource resource(String path, int type, boolean projectOpen) {
		// Every answer is derived from this path. For "indy.build/d/a.proc" the name is "a.proc",
		// the extension is "proc" and the parent path is "indy.build/d".
		Path p = new Path(path);
		// The one-element array lets the handler return the proxy itself, because the proxy does
		// not exist yet when the lambda is created.
		Object[] self = new Object[1];
		self[0] = Proxy.newProxyInstance(PropertyTester2Test.class.getClassLoader(),
				new Class<?>[] { IResource.class, IProject.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getType":
						return type;
					case "getName":
						return p.lastSegment();
					case "getFileExtension":
						return p.getFileExtension();
					case "getProjectRelativePath":
						return p;
					case "getParent":
						// Each call builds a new FOLDER proxy one segment up, with the same open
						// flag, so the visitor can walk the ancestors of a file.
						return resource(p.removeLastSegments(1).toString(), IResource.FOLDER, projectOpen);
					case "getProject":
					case "isOpen":
						// The proxy implements IProject too and is its own project, so isOpen on
						// the result of getProject reads projectOpen.
						return "isOpen".equals(method.getName()) ? projectOpen : self[0];
					default:
						// Any other method throws, so if the visitor starts reading more of a
						// resource these tests fail instead of getting a silent default.
						throw new UnsupportedOperationException(method.getName());
					}
				});
		return (IResource) self[0];
	}

	@Test
	void twoProcessesOrMappingsMakeASelectionBuildable() throws Exception {
		ProcessContainedResourceVisitor visitor = new ProcessContainedResourceVisitor();
		// A single .proc file is not enough. Only after the .map file does the visitor report a
		// buildable selection, so processes and mappings are counted together against a threshold
		// of two.
		visitor.visit(resource("a.proc", IResource.FILE, true));
		assertFalse(visitor.containsProcess());
		visitor.visit(resource("b.map", IResource.FILE, true));
		assertTrue(visitor.containsProcess());
	}

	@Test
	void buildAndDiagramFoldersAndClosedProjectsAreNotEntered() throws Exception {
		ProcessContainedResourceVisitor visitor = new ProcessContainedResourceVisitor();
		// A false return means the visitor will not descend. This holds for folders named
		// indy.build and indy.diagram and for a closed project.
		assertFalse(visitor.visit(resource("indy.build", IResource.FOLDER, true)));
		assertFalse(visitor.visit(resource("indy.diagram", IResource.FOLDER, true)));
		assertFalse(visitor.visit(resource("closed", IResource.PROJECT, false)));
		// a generated copy under indy.build/<delivery>/ is not counted
		visitor.visit(resource("indy.build/d/a.proc", IResource.FILE, true));
		// These files are visited directly even though their folder was refused. They stay
		// uncounted, so the visitor must reject them by their own path or ancestors.
		visitor.visit(resource("indy.build/d/b.proc", IResource.FILE, true));
		assertFalse(visitor.containsProcess());
	}
}
