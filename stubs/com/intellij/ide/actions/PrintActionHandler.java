// Stand-in for the host platform's com.intellij.ide.actions.PrintActionHandler.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.DataContext;

/** Prints what a context shows (such as a diagram), when it can. */
public abstract class PrintActionHandler {
  public abstract boolean canPrint(DataContext dataContext);

  public abstract void print(DataContext dataContext);
}
