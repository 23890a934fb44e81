/*
 * Holds fixed connection settings for one runtime and exposes them through the ITorrimexRuntime
 * getters. Instances are made only through the nested RuntimeBuilder. Its constructor takes the
 * four required values, and its chained setters add the optional ones before build copies
 * everything into the final fields.
 */
package com.torrimex.ui.navigator;

import com.zenriza.ui.common.resource.ITorrimexRuntime;

public class NavigatorRuntime implements ITorrimexRuntime {
	
	private final String host;
	private final String password;
	private final int port;
	private final String user;
	private final String name;
	private final String UUID;
	private final String logLevel;
	
	public NavigatorRuntime(RuntimeBuilder builder){
		UUID = builder.UUID;
		logLevel = builder.logLevel;
		name = builder.name;
		password = builder.password;
		port = builder.port;
		user = builder.user;
		host = builder.host;
	}
	
	
	/**
	 * Name, host, port and UUID are fixed when the builder is constructed; logLevel, password and
	 * user stay null unless their setters are called before build.
	 */
	public static class RuntimeBuilder{
		private final String name;
		private final String host ;
		private final int port ;
		private final String UUID;
		private String logLevel;
		private String password;
		private String user;
		
		
		public RuntimeBuilder(String name, String host , int port , String UUID){
			this.name = name;
			this.host = host ;
			this.port = port ;
			this.UUID = UUID;
		}

		public RuntimeBuilder logLevel(String logLevel){
			this.logLevel = logLevel;
			return this;
		}
		
		public RuntimeBuilder password(String password){
			this.password = password;
			return this;
		}
		
		public RuntimeBuilder user(String user){
			this.user = user;
			return this;
		}
		
		/**
		 * Each call makes a new runtime from the builder's current values, so a builder can be
		 * reused after changing an optional setting.
		 */
		public NavigatorRuntime build(){
			return new NavigatorRuntime(this);
		}
		
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUUID() {
		return UUID;
	}

	/**
	 * The session log id is the same value as the runtime UUID.
	 */
	@Override
	public String getSessionLogUUID() {
		return UUID;
	}

	@Override
	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * Always false, whatever the builder was given.
	 */
	@Override
	public Boolean isNoSessionAccess() {
		return false;
	}

}
