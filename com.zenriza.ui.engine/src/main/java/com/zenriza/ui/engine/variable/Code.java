/*
 * Mutable holder for a source code's id, path, generated and executed text and source, plus a
 * tolerated-error flag; raz() nulls the five strings but leaves isToleratedError unchanged.
 */
package com.zenriza.ui.engine.variable;

/**
 * Souce code structure
 *
 */
public class Code {
	public String id   = null;
    public String path = null;
    public String generated = null;
    public String executed = null;
    public String source = null;
    public boolean isToleratedError = false;
    public void raz()
    {
        this.id = null;
        this.path = null;
        this.generated = null;
        this.executed  = null;
        this.source = null;
    }
}
