// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.CreateFromTemplateActionBase.
package com.intellij.ide.fileTemplates.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;
import java.util.Map;
import java.util.Properties;

/**
 * Makes a file from a template in the view's directory. The stand-in host has no one to type a name: the file gets the
 * template's default name, and without one the dialog is cancelled.
 */
public abstract class CreateFromTemplateActionBase extends AnAction {
  protected CreateFromTemplateActionBase(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract FileTemplate getTemplate(com.intellij.openapi.project.Project project, PsiDirectory dir);

  protected AttributesDefaults getAttributesDefaults(DataContext dataContext) {
    return null;
  }

  protected PsiDirectory getTargetDirectory(DataContext dataContext, IdeView view) {
    return view.getOrChooseDirectory();
  }

  @Override
  public final void actionPerformed(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);
    if (view == null) return;
    PsiDirectory dir = getTargetDirectory(dataContext, view);
    if (dir == null) return;
    FileTemplate template = getTemplate(dir.getProject(), dir);
    AttributesDefaults defaults = getAttributesDefaults(dataContext);
    String name = defaults == null ? null : defaults.getDefaultFileName();
    System.out.println("[dialog] New " + template.getName() + " -> " + (name == null ? "cancelled" : name));
    if (name == null) return;
    Properties properties = FileTemplateManager.getInstance(dir.getProject()).getDefaultProperties();
    if (defaults != null) defaults.getDefaultValues().forEach(properties::setProperty);
    try {
      PsiElement created = FileTemplateUtil.createFromTemplate(template, name, properties, dir);
      if (created != null) view.selectElement(created);
    }
    catch (Exception ex) {
      // The error is only printed, where the platform shows it to the user in a message.
      System.out.println("[error] Cannot create " + name + ": " + ex.getMessage());
    }
  }

  /** Starts the template's live template in the new file's editor; the stand-in host has no editor, so nothing starts. */
  public static void startLiveTemplate(PsiFile file, Map<Object, Object> defaultValues) {
  }
}
