/*
 * An insert handler for completion items that also offers a hook to insert a method signature,
 * given the method's declaration element and its name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RubyMethodInsertHandler extends InsertHandler<RubyLookupElement> {
  void handleInsertMethodSignature(final InsertionContext context, final RPsiElement methodDeclarationTopLevel, final String name);
}
