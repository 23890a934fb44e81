package com.zenriza.ui.custom.out.services;

public interface IConfigurationAuthenticator {
    
    /**
     * Passed to each check to say which use the credentials are validated for.
     */
    enum Mode {
        SELECTION, GENERATION;
    }
    
    /*
     * Check if the current credentials are valid or not.
     */
    boolean validateCurrentConfigurationCredentials(Mode mode);

    /*
     * Check if the credentials associated to the designated configuration are valid or not.
     */
    boolean validateConfigurationCredentials(String configurationId, Mode mode);

}
