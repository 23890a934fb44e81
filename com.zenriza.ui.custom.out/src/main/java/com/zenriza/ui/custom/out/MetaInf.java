/*
 * Declares an empty public class with no members or behaviour.
 */
package com.zenriza.ui.custom.out;

public class MetaInf {
}
