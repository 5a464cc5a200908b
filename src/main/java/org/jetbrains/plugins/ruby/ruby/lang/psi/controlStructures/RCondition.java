package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The condition of a conditional statement or loop.
 */
public interface RCondition extends RPsiElement {
}
