/*
 * Declares a query for an engine version string, which may throw.
 */
package com.zenriza.ui.custom.out.services;

public interface IEngineConnection {

    public String getEngineVersion() throws Exception;
}
