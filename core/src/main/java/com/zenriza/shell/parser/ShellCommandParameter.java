package com.zenriza.shell.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field of a shell command set from "-commutator value" (or from "-commutator" alone for a
 * boolean field).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ShellCommandParameter {

	/**
	 * @return the name of the parameter, without its leading '-'
	 */
	String commutator();
}
