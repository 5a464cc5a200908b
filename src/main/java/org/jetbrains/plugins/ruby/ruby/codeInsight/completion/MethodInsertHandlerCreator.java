/*
 * Factory contract: from a method declaration, which may be null, build that method's completion
 * insert handler or return null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface MethodInsertHandlerCreator {
  @Nullable
  RubyMethodInsertHandler createInsertHandler(@Nullable RPsiElement methodDeclaration);
}
