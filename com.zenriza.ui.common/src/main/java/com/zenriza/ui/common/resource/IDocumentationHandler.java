package com.zenriza.ui.common.resource;

/**
 * Optional services around documentation handling.
 */
public interface IDocumentationHandler {

	/**
	 * Remove all documentation. 
	 */
	void unregisterAll();

	/**
	 * Register documentation.
	 * @param content documentation content.
	 * @param sourceName Source name.
	 */
	void registerDocumentation(byte[] content, String sourceName);

	/**
	 * Remove documentation associates to a source. 
	 */
	void unregisterSource(final String sourceName);

	/**
	 * Get the URL of the documentation according to the source and the action name. 
	 * @param sourceName Source name.
	 * @param actionName Action name.
	 * @return Url.
	 */
	String getActionDocUrl(final String sourceName, final String actionName);

	/**
	 * Get the URL of the documentation according to the source and the documentation name. 
	 * @param sourceName Source name.
	 * @param docName Specific documentation doc name like "ddl_user_guide_introduction_actions" or "ddl_user_guide_actions/csv.Data" (for example).
	 * @return Url.
	 */
	String getSourceDocUrl(final String sourceName, final String docName);

}
