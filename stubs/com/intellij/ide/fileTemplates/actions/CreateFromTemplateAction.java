// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.CreateFromTemplateAction.
package com.intellij.ide.fileTemplates.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

/** The "new file" action of one template. */
public class CreateFromTemplateAction extends CreateFromTemplateActionBase {
  private final FileTemplate myTemplate;

  public CreateFromTemplateAction(FileTemplate template) {
    // No icon is passed here; the platform's action takes its icon from the template's file type.
    super(template.getName(), null, null);
    myTemplate = template;
  }

  @Override
  protected FileTemplate getTemplate(Project project, PsiDirectory dir) {
    return myTemplate;
  }

  public FileTemplate getTemplate() {
    return myTemplate;
  }

  /** Shown where a view with directories is. */
  @Override
  public void update(AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    e.getPresentation().setEnabledAndVisible(view != null && view.getDirectories().length > 0);
  }
}
