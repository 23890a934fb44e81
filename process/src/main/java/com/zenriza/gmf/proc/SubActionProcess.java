package com.zenriza.gmf.proc;

/**
 * An action that is itself a process, nested in its parent.
 * @model
 */
public interface SubActionProcess extends Action, ActionProcess {
}
