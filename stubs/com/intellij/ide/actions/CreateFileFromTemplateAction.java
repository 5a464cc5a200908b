// Stand-in for the host platform's com.intellij.ide.actions.CreateFileFromTemplateAction.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;
import java.util.Collections;
import java.util.Map;

/**
 * "New file" action: asks for a name and a kind (each kind a template), and makes the file from the template in the
 * view's directory. The name comes from the data key {@link #NEW_FILE_NAME} when the caller gives one.
 */
public abstract class CreateFileFromTemplateAction extends CreateInDirectoryActionBase {
  protected static final com.intellij.openapi.diagnostic.Logger LOG = com.intellij.openapi.diagnostic.Logger.getInstance(CreateFileFromTemplateAction.class);

  /** The name of the file to create, when the caller (such as the launcher) answers the dialog. */
  public static final DataKey<String> NEW_FILE_NAME = DataKey.create("newFileFromTemplate.name");
  /** The kind chosen in the dialog, by the name that it lists, when the caller answers the dialog. */
  public static final DataKey<String> NEW_FILE_KIND = DataKey.create("newFileFromTemplate.kind");

  protected CreateFileFromTemplateAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  /** The stored property that keeps the last template chosen, or null to keep none. */
  protected String getDefaultTemplateProperty() {
    return null;
  }

  /** The kind selected when the dialog opens: the one last chosen, if its name was stored. */
  protected String getDefaultTemplateName(PsiDirectory dir) {
    String property = getDefaultTemplateProperty();
    return property == null ? null : com.intellij.ide.util.PropertiesComponent.getInstance(dir.getProject()).getValue(property);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);
    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    if (view == null || project == null) return;
    PsiDirectory dir = view.getOrChooseDirectory();
    if (dir == null) return;
    CreateFileFromTemplateDialog.Builder builder = new CreateFileFromTemplateDialog.Builder();
    buildDialog(project, dir, builder);
    String kind = dataContext.getData(NEW_FILE_KIND);
    if (kind != null && !builder.offers(kind)) return; // a kind that the dialog does not list cannot be chosen in it
    PsiFile created = builder.show("Cannot Create File", kind != null ? kind : getDefaultTemplateName(dir), dataContext.getData(NEW_FILE_NAME),
                                   new CreateFileFromTemplateDialog.FileCreator<PsiFile>() {
      @Override
      public PsiFile createFile(String name, String templateName) {
        PsiFile file = CreateFileFromTemplateAction.this.createFile(name, templateName, dir);
        if (file != null) postProcess(file, templateName, Collections.emptyMap());
        return file;
      }

      @Override
      public String getActionName(String name, String templateName) {
        return CreateFileFromTemplateAction.this.getActionName(dir, name, templateName);
      }
    });
    if (created != null) view.selectElement(created);
  }

  protected PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    FileTemplate template = FileTemplateManager.getInstance(dir.getProject()).getInternalTemplate(templateName);
    return createFileFromTemplate(name, template, dir);
  }

  protected PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir) {
    return createFileFromTemplate(name, template, dir, getDefaultTemplateProperty(), true);
  }

  /**
   * Makes the file from the template; the template's name is stored under the property (when given) so the dialog
   * starts with it next time, and the new file is opened when asked.
   */
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                               boolean openFile) {
    PsiFile file;
    try {
      PsiElement element = FileTemplateUtil.createFromTemplate(template, name, FileTemplateManager.getInstance(dir.getProject())
        .getDefaultProperties(), dir);
      file = element == null ? null : element.getContainingFile();
    }
    catch (IncorrectOperationException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IncorrectOperationException(e.getMessage());
    }
    if (file != null && defaultTemplateProperty != null) {
      com.intellij.ide.util.PropertiesComponent.getInstance(dir.getProject()).setValue(defaultTemplateProperty, template.getName());
    }
    if (file != null && openFile && file.getVirtualFile() != null) OpenFileAction.openFile(file.getVirtualFile(), dir.getProject());
    return file;
  }

  protected void postProcess(PsiFile createdElement, String templateName, Map<String, String> customProperties) {
  }

  /** Puts the caret after the element's name; the stand-in host has no editor caret to move. */
  protected static void moveCaretAfterNameIdentifier(PsiNameIdentifierOwner createdElement) {
  }
}
