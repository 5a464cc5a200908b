// Stand-in for the host platform's com.intellij.codeInsight.template.impl.editorActions.TypedActionHandlerBase.
package com.intellij.codeInsight.template.impl.editorActions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.ActionPlan;
import com.intellij.openapi.editor.actionSystem.TypedActionHandler;

/** A typing handler that wraps the one it replaces. */
public abstract class TypedActionHandlerBase implements TypedActionHandler {
  protected final TypedActionHandler myOriginalHandler;

  public TypedActionHandlerBase(TypedActionHandler originalHandler) {
    myOriginalHandler = originalHandler;
  }

  /** Hands the planning step on to the wrapped handler when it is one of these. */
  public void beforeExecute(Editor editor, char c, DataContext context, ActionPlan plan) {
    if (myOriginalHandler instanceof TypedActionHandlerBase) {
      ((TypedActionHandlerBase)myOriginalHandler).beforeExecute(editor, c, context, plan);
    }
  }
}
