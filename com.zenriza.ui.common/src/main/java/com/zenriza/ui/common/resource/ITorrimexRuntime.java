package com.zenriza.ui.common.resource;

/**
 * Interface to ITorrimexRuntime definition.
 */
public interface ITorrimexRuntime {
	
	/**
	 * Get host part.
	 * @return host part
	 */
	String getHost();
	
	/**
	 * Get password part.
	 * @return password part
	 */
	String getPassword();
	
	/**
	 * Get port part.
	 * @return port part
	 */
	int getPort();
	
	/**
	 * Get user part.
	 * @return user part
	 */
	String getUser();
	
	/**
	 * Get name of the <code>ITorrimexRuntime</code>.
	 * @return name of the <code>ITorrimexRuntime</code>
	 */
	String getName();
	/**
	 * Get uuid of the <code>ITorrimexRuntime</code>.
	 * @return uuid of the <code>ITorrimexRuntime</code>
	 */
	String getUUID();
	/**
	 * get the Log Level of the Runtime 
	 * @return the log level
	 */
	String getLogLevel();
	/**
	 * get the true if noSessionAccess set to true
	 * @return the noSessionAccess value
	 */
	Boolean isNoSessionAccess();
	/**
	 * get the LogUUID parameter;
	 */
	String getSessionLogUUID();
}
