/*
 * Combines assignment and parameter access; RubyUsagesVisitor.accept routes it to
 * visitAssignAccess because the AssignAccess check comes first.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby27;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;

public interface PatternMatchingAccess extends AssignAccess, ParameterAccess {

}
