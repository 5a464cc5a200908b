/*
 * Marks block-call local variable accesses as parameter accesses and declares no members of its
 * own.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;

public interface BlockCallLocalVariableAccess extends ParameterAccess {
}
