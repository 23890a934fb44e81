package com.drarara.xdi.designer.core;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * What the expression view needs from a selected object whose code it edits: the feature holding
 * the code, whether it may be edited, its coding style, and optional helpers through
 * {@link #getAdapter(Class)} ({@link MdVariableResolver}, {@link FunctionSupport}, ...).
 */
public interface CodeCapability {

	/** Plain text: no syntax colouring, no completion. */
	CodingStyleInfo NONE = new CodingStyleInfo("NONE", false, false);

	/** SQL of a mapping: SQL completion plus the registered UDFs. */
	CodingStyleInfo MAPPING_SQL = new CodingStyleInfo("MAPPING_SQL", true, false);

	EStructuralFeature getEStructuralFeature();

	Object getAdapter(Class adapter);

	CodingStyleInfo getCodingStyleInfo();

	boolean isEditable();

	/**
	 * A coding style; styles are compared by identity.
	 */
	public static class CodingStyleInfo {

		private final String name;

		private final boolean sql;

		private final boolean ensemblist;

		/**
		 * @param sql SQL code
		 * @param ensemblist set expressions (union, intersect, minus of named sets)
		 */
		public CodingStyleInfo(String name, boolean sql, boolean ensemblist) {
			this.name = name;
			this.sql = sql;
			this.ensemblist = ensemblist;
		}

		public boolean supportSQL() {
			return sql;
		}

		public boolean supportEnsemblist() {
			return ensemblist;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Resolves the metadata variables an expression names.
	 */
	public interface MdVariableResolver {

		/** Where a variable's value comes from. */
		public enum Mode {
			ENVRIONEMENT, MD_LINK
		}

		boolean canResolve(String varName);

		Mode getMode(String varName);

		/** The metadata object a {@link Mode#MD_LINK} variable names, or null. */
		EObject getResolvedTarget(String varName);
	}

	/**
	 * The function signatures offered by completion.
	 */
	public interface FunctionSupport {

		/** The signatures; the list may be added to. */
		List<String> getAllFunctions();
	}

	/**
	 * A {@link FunctionSupport} over a given list.
	 */
	public static class StringListSupport implements FunctionSupport {

		private final List<String> functions;

		public StringListSupport(List<String> functions) {
			this.functions = functions;
		}

		@Override
		public List<String> getAllFunctions() {
			return functions;
		}
	}
}
