/*
 * Declares reading and writing user preference strings by key.
 */
package com.zenriza.ui.custom.out.services;

public interface IUserPreferencesStorageService {

    public String read(String key);

    public void write(String key,String Value);

}
