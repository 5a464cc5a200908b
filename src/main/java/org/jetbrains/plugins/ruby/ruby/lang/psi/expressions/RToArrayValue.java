package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Some value of method, converted to array. Represents multi-assignment result.
 */
public interface RToArrayValue extends RPsiElement {
}
