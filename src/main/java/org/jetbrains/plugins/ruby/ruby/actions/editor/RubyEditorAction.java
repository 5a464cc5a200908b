/*
 * Base for editor actions that change text at each caret. update shows and enables the action only
 * when a project and an editor exist and the file type fits getFileTypes. actionPerformed then
 * runs one write command named by getId, which checks the file's read-only status and then calls
 * execute(Editor). That method calls the subclass's execute(Caret) once per caret.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public abstract class RubyEditorAction extends AnAction implements DumbAware {

  public final void execute(@Nullable Editor editor) {
    // A null editor is only expected to be ruled out by isEnabled, which hides the action when
    // there is no editor.
    assert editor != null;
    editor.getCaretModel().runForEachCaret(this::execute);
  }

  protected abstract void execute(@NotNull Caret caret);

  public abstract String getId();

  public abstract @Nullable String[] getFileTypes();

  public void actionPerformed(@NotNull final AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    final PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    WriteCommandAction.runWriteCommandAction(project, getId(), null, () -> {
      if (file != null && project != null) {
        // The read-only check runs only when both the file and the project are known; otherwise
        // the edit goes ahead without it.
        CommonRefactoringUtil.checkReadOnlyStatus(project, file);
      }
      execute(editor);
    });
  }

  public void update(@NotNull final AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    final PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    e.getPresentation().setEnabledAndVisible(isEnabled(project, editor, file));
  }

  protected boolean isEnabled(Project project, Editor editor, PsiFile file) {
    if (project == null || editor == null) {
      return false;
    }

    String[] fileTypes = getFileTypes();
    // With null file types the action is for Ruby only, and a null file is also accepted, unlike
    // the named-types branch below.
    if (fileTypes == null) {
      return file == null || RubyFileType.RUBY == file.getFileType();
    }

    if (file == null) {
      return false;
    }

    final String fileTypeName = file.getFileType().getName();
    // Types are matched by their exact name, so {"RHTML"} enables the action only where
    // getFileType().getName() equals "RHTML".
    return ArrayUtil.find(fileTypes, fileTypeName) != -1;
  }
}
