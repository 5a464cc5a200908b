/*
 * Base for editor actions that generate code in the Ruby class around the caret, passing the work
 * to the handler from getGenerateHandler. update shows the action only when there is a project, an
 * editor and an enclosing class that the handler accepts. actionPerformed calls performAction with
 * a selection step that opens the handler's chooser. Other callers can pass their own selection
 * function.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;

import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public abstract class RubyGenerateInClassBase extends AnAction {

  @NotNull
  protected abstract RubyGeneratePropertyHandler getGenerateHandler();

  @Override
  public final void actionPerformed(@NotNull final AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    assert project != null;
    final Editor editor = getEditor(e);
    assert editor != null;
    // The default selection shows the handler's member chooser and returns the members the user
    // picked.
    performAction(project, editor, (handler, members) -> handler.selectMembers(project, members));
  }

  /**
   * select receives the handler and all candidate members and returns the ones to generate; an
   * empty result generates nothing.
   */
  public void performAction(@NotNull final Project project,
                            @NotNull final Editor editor,
                            @NotNull final BiFunction<? super RubyGeneratePropertyHandler, ? super List<ClassMember>, List<ClassMember>> select ) {
    TransactionGuard.getInstance().submitTransactionAndWait(() -> {
      // The assert requires that a class encloses the caret, which update checks before it enables
      // the action.
      final RClass rClass = getRClass(editor);
      assert rClass != null;

      CommandProcessor.getInstance().executeCommand(project, () -> {
        // Outside unit tests, the command does nothing once the editor component is no longer
        // showing.
        if (!ApplicationManager.getApplication().isUnitTestMode() && !editor.getContentComponent().isShowing()) return;

        //noinspection CodeBlock2Expr
        final RubyGeneratePropertyHandler handler = getGenerateHandler();
        handler.performRefactoring(project, editor, rClass, members -> select.apply(handler, members) );
      }, getCommandName(), DocCommandGroupId.noneGroupId(editor.getDocument()));
    });
  }

  @Override
  public final void update(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final Editor editor = getEditor(e);
    if (project != null && editor != null) {
      final RClass rClass = getRClass(editor);
      if (rClass != null) {
        final RubyGeneratePropertyHandler handler = getGenerateHandler();
        if (handler.isValidFor(editor, rClass)) {
          e.getPresentation().setEnabledAndVisible(true);
          return;
        }
      }
    }
    e.getPresentation().setEnabledAndVisible(false);
  }

  @Nullable
  public static RClass getRClass(@NotNull final Editor editor) {
    PsiElement element = PsiUtilBase.getElementAtCaret(editor);
    if (element != null) {
      return PsiTreeUtil.getParentOfType(element, RClass.class);
    }
    else {
      return null;
    }
  }

  @Nullable
  protected static Editor getEditor(@NotNull AnActionEvent e) {
    return e.getData(CommonDataKeys.EDITOR);
  }

  /**
   * Undo command name: the template description, or "Generate " plus the action text when the
   * description is null.
   */
  protected String getCommandName() {
    String description = getTemplatePresentation().getDescription();
    if (description == null) description = "Generate " + getTemplatePresentation().getText();
    return description;
  }

}
