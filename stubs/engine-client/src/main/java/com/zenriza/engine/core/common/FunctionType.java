/*
 * Stand-in for the runtime engine's client API: the questions IEngineClient.get answers.
 */
package com.zenriza.engine.core.common;

public enum FunctionType {
	/** Argument: a map of ParameterType names to JDBC values; answer: null when the connection opens, else the error text. */
	testConnection,
	/** Argument: none; answer: the engine's JVM, OS and system figures by label. */
	getMonitoringSummary
}
