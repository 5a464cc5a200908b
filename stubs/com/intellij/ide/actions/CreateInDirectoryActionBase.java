// Stand-in for the host platform's com.intellij.ide.actions.CreateInDirectoryActionBase.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;

import javax.swing.Icon;

/** An action that creates something in the directory selected in a view; shown only where there is one. */
public abstract class CreateInDirectoryActionBase extends AnAction {
  protected CreateInDirectoryActionBase() {
  }

  protected CreateInDirectoryActionBase(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e.getDataContext()));
  }

  protected boolean isAvailable(DataContext dataContext) {
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);
    return dataContext.getData(CommonDataKeys.PROJECT) != null && view != null && view.getDirectories().length > 0;
  }
}
