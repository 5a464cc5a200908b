/*
 * Adds a new-file action that creates ERB files from the "ERB File" template. The constructor
 * supplies the menu text, description and icon. buildDialog offers that single template kind, with
 * the same text and icon, in the creation dialog. getActionName labels the action with the entered
 * file name.
 */
package org.jetbrains.plugins.ruby.erb.actions;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class RubyCreateErbFileAction extends CreateFileFromTemplateAction implements DumbAware {

  public RubyCreateErbFileAction() {
    super(RBundle.message("ruby.erb.action.create.new.file.text"),
          RBundle.message("ruby.erb.action.create.new.file.description"),
          RubyIcons.Rails.Rhtml);
  }

  /**
   * Overrides only to widen access to public so tests can create files directly. All work is
   * passed to the inherited implementation.
   */
  @VisibleForTesting
  @Override
  public PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    return super.createFile(name, templateName, dir);
  }

  @Override
  protected void buildDialog(final Project project,
                             final PsiDirectory directory,
                             final CreateFileFromTemplateDialog.Builder builder) {
    // Exactly one kind is registered, so the dialog has no template choice, and "ERB File" is the
    // template name passed on to createFile.
    builder
      .setTitle(RBundle.message("ruby.erb.action.create.new.file.dialog.title"))
      .addKind(RBundle.message("ruby.erb.action.create.new.file.text"), RubyIcons.Rails.Rhtml, "ERB File");
  }

  @Override
  protected String getActionName(final PsiDirectory directory, @NotNull final String newName, final String templateName) {
    return RBundle.message("ruby.erb.action.create.new.file.name", newName);
  }
}
