package com.zenriza.administration;

/**
 * Told when the permissions of the current user change.
 */
public interface AdministrationListener {

	void handleRoleChanged();
}
