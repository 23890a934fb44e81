/*
 * Stand-in for the runtime engine's client API: the keys of a testConnection question.
 */
package com.zenriza.engine.core.common;

public enum ParameterType {
	url, driver, user, password, moduleName
}
