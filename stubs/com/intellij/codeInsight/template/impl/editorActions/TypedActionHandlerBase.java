// Stand-in for the host platform's com.intellij.codeInsight.template.impl.editorActions.TypedActionHandlerBase.
package com.intellij.codeInsight.template.impl.editorActions;

import com.intellij.codeInsight.HostCalls;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.ActionPlan;
import com.intellij.openapi.editor.actionSystem.TypedActionHandler;

/** A typing handler that wraps the one it replaces. */
public abstract class TypedActionHandlerBase {
  protected final TypedActionHandler myOriginalHandler;

  public TypedActionHandlerBase(TypedActionHandler originalHandler) {
    myOriginalHandler = originalHandler;
  }

  /** Hands the planning step on to the wrapped handler when it has one. */
  public void beforeExecute(Editor editor, char c, DataContext context, ActionPlan plan) {
    if (myOriginalHandler == null) return;
    try {
      HostCalls.call(myOriginalHandler, "beforeExecute", editor, c, context, plan);
    }
    catch (IllegalStateException noSuchStep) {
      // the wrapped handler plans nothing
    }
  }

  public abstract void execute(Editor editor, char charTyped, DataContext dataContext);
}
