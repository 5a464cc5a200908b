/*
 * Keeps the method declaration given at construction and, on each insertion, passes it with the
 * item's lookup string to handleInsertMethodSignature. That hook does nothing here, so subclasses
 * override it rather than handleInsert.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.BasicInsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class RubyAbstractMethodInsertHandler extends BasicInsertHandler<RubyLookupElement> implements RubyMethodInsertHandler {
  @Nullable
  private final RPsiElement myMethodDeclaration;

  public RubyAbstractMethodInsertHandler(@Nullable RPsiElement methodDeclaration) {
    myMethodDeclaration = methodDeclaration;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull RubyLookupElement item) {
    handleInsertMethodSignature(context, myMethodDeclaration, item.getLookupString());
  }

  /**
   * Empty default, and the declaration may be null when the handler was built without one.
   */
  @Override
  public void handleInsertMethodSignature(InsertionContext context, @Nullable RPsiElement methodDeclaration, String lookupItem) {
  }
}
