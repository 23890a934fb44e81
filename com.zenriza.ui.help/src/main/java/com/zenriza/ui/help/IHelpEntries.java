/*
 * Constant help IDs for designer views, editors and topics, plus three builders that turn a
 * technology class name, a template file ID or a sample name into a help path by appending it to a
 * base prefix. The IDs are handed to the workbench help system. The output of templateDoc is split
 * back into its file ID by HelpContextProvider, which strips TEMPLATE_BASE by its length.
 */
package com.zenriza.ui.help;

/**
 * List of help entry IDs.
 */
@SuppressWarnings("javadoc")
public interface IHelpEntries {

	/**
	 * ExternalHelpUI removes the "com.zenriza.ui.help.redirects" prefix when opening pages in a
	 * browser. Entries with another prefix, such as ACTIONCODE_BASE, keep it in the URL.
	 */
	public final String CTX_EXPRESSION_VIEW = "com.zenriza.ui.help.redirects/designer/expression-view";
	public final String CTX_IMPACT_VIEW = "com.zenriza.ui.help.redirects/designer/impact-view";
	public final String CTX_STEP_VIEW = "com.zenriza.ui.help.redirects/designer/step-view";
	public final String CTX_RUNTIME_VIEW = "com.zenriza.ui.help.redirects/designer/runtime-view";
	public final String CTX_SESSIONSVIEW = "com.zenriza.ui.help.redirects/designer/session-view";
	public final String CTX_SESSION_DETAILS_VIEW = "com.zenriza.ui.help.redirects/designer/session-details-view";
	public final String CTX_STATISTICS_VIEW = "com.zenriza.ui.help.redirects/designer/statistics-view";
	public final String CTX_VARIABLES_VIEW = "com.zenriza.ui.help.redirects/designer/variables-view";

	public final String CTX_PROJECTEXPLORER_VIEW = "com.zenriza.ui.help.redirects/designer/project-explorer-view";

	public final String MAPPING = "com.zenriza.ui.help.redirects/designer/mappings/mappings";
	public final String PROCESS = "com.zenriza.ui.help.redirects/designer/processes/processes";
	public final String METADATA = "com.zenriza.ui.help.redirects/designer/metadata/metadata";

	public final String CTX_MAPPING_EDITOR = "com.zenriza.ui.help.redirects/designer/mappings/mapping-editor";
	public final String CTX_MAPPING_JOIN = "com.zenriza.ui.help.redirects/designer/mappings/joins";
	public final String CTX_MAPPING_FILTER = "com.zenriza.ui.help.redirects/designer/mappings/filter";
	public final String CTX_PROCESS_EDITOR = "com.zenriza.ui.help.redirects/designer/processes/process-editor";
	public final String CTX_PROCESS_LINK = "com.zenriza.ui.help.redirects/designer/processes/links";
	public final String CTX_PROCESS_BIND_LINK = "com.zenriza.ui.help.redirects/designer/processes/bind-links";
	public final String CTX_PROCESS_MD_LINK = "com.zenriza.ui.help.redirects/designer/processes/metadata-links";

	public final String CTX_PROCESS_PARAMETER = "com.zenriza.ui.help.redirects/designer/processes/parameters";

	/**
	 * MODULE_MANAGER and MODULE hold the same path, so both open one page.
	 */
	public final String MODULE_MANAGER = "com.zenriza.ui.help.redirects/designer/modules";
	public final String MODULE = "com.zenriza.ui.help.redirects/designer/modules";

	public final String TEMPLATE_BASE = "com.zenriza.ui.help.redirects/components/overview";
	/**
	 * Ends with a slash so actionCodeDoc can append a bare class name.
	 */
	public final String ACTIONCODE_BASE = "com.zenriza.ui.help.actionCodes/";

	public final String SAMPLES_BASE = "com.zenriza.ui.help.redirects/Components/";

	public final String TUTORIALS = "com.zenriza.ui.help.redirects/tutorials";

	/**
	 * Keeps only the simple class name: "a.b.Demo" gives "com.zenriza.ui.help.actionCodes/Demo".
	 * For a name with no dot, lastIndexOf returns -1, so substring(0) keeps the whole name.
	 */
	public static String actionCodeDoc(String technologyClassName) {
		return ACTIONCODE_BASE + technologyClassName.substring(technologyClassName.lastIndexOf(".") + 1);
	}

	/**
	 * Appends fileID directly with no slash, so fileID "x" gives ".../components/overviewx".
	 * HelpContextProvider recovers "x" with substring(TEMPLATE_BASE.length()).
	 */
	public static String templateDoc(String fileID) {
		return TEMPLATE_BASE + fileID;
	}

	/**
	 * Spaces become hyphens and the result is lowercased: "My Sample" gives
	 * "com.zenriza.ui.help.redirects/Components/my-sample/overview".
	 */
	public static String sampleDoc(String sampleHref) {
		return SAMPLES_BASE + sampleHref.replace(" ", "-").toLowerCase() + "/overview";
	}
}
