/*
 * Creates a new Ruby source file from a dialog offering three kinds (plain file, class or module),
 * each tied to a template name. Plain files go through the standard template path with the default
 * template property. Class and module templates go through createFileFromClassOrModuleTemplate of
 * the base action.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.PlatformIcons;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.templates.RubyCreateFileFromTemplateAction;

public class CreateRubyClassAction extends RubyCreateFileFromTemplateAction implements DumbAware {
  public CreateRubyClassAction() {
    super(RBundle.message("ruby.action.create.new.class.text"),
          RBundle.message("ruby.action.create.new.class.description"),
          RubyIcons.Ruby.Ruby_file);
  }

  /**
   * Only delegates to the base method; the override widens access for tests.
   */
  @VisibleForTesting
  @Nullable
  @Override
  public PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    return super.createFile(name, templateName, dir);
  }

  @Override
  protected void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder) {
    // Each addKind maps a label and an icon to the template name that createFileFromTemplate later
    // checks.
    builder
      .setTitle(RBundle.message("ruby.action.create.new.class.dialog.title"))
      .addKind("File", RubyIcons.Ruby.Ruby_file, "Ruby File")
      .addKind("Class", PlatformIcons.CLASS_ICON, "Ruby Class")
      .addKind("Module", RubyIcons.Ruby.Nodes.Module, "Ruby Module");
  }

  @Nullable
  @Override
  protected PsiFile createFileFromTemplate(@NotNull final String name,
                                           @NotNull final FileTemplate template,
                                           @NotNull final PsiDirectory dir) {
    // Only the exact name "Ruby File" takes the plain path; every other template, such as "Ruby
    // Class" or "Ruby Module", goes to the class-or-module path.
    if (template.getName().equals("Ruby File")) {
      return createFileFromTemplate(name, template, dir, getDefaultTemplateProperty(), true);
    }
    else {
      return createFileFromClassOrModuleTemplate(template, name, dir);
    }
  }

  @NotNull
  @Override
  protected String getActionName(PsiDirectory directory, @NotNull String newName, String templateName) {
    // Example: a new name "Foo" yields the bundle message followed by " Foo".
    return RBundle.message("ruby.action.create.new.class.name") + " " + newName;
  }
}
