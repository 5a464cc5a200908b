/*
 * Resolves the class or module that a members refactoring works on and passes it to the subclass's
 * three-argument invoke. From the editor, the container is the nearest class or module around the
 * caret's element. From an array of chosen elements, the first element that is, or lies inside, a
 * class or module wins and the rest are ignored. Errors appear as a hint under the subclass's
 * title and help id. getMembers lists the methods declared directly in a container.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

/**
 * Base of the refactorings that move methods between a class or module and others: finds the
 * class or module at the caret (or among the chosen elements) and hands it on.
 */
public abstract class RubyMembersHandlerBase implements RefactoringActionHandler {

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // With no file or no editor the element stays null, so getParentOfType yields null and the
    // error below is shown instead of a failure.
    PsiElement element = file == null || editor == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    // The nearest enclosing class or module wins, so a caret in a class nested in a module picks
    // the class.
    RContainer container = PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
    if (container == null) {
      showError(project, editor, "Put the caret inside a class or module");
      return;
    }
    invoke(project, editor, container);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
    for (PsiElement element : elements) {
      // An element that is itself a class or module is taken as it is, because getParentOfType
      // starts from the parent and would skip past it to the enclosing one.
      RContainer container = element instanceof RClass || element instanceof RModule
                             ? (RContainer)element
                             : PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
      if (container != null) {
        // No editor is passed on, so an error the subclass shows has no editor to anchor to. When
        // no element yields a container, nothing happens and no error is shown.
        invoke(project, null, container);
        return;
      }
    }
  }

  protected abstract void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull RContainer container);

  @NotNull
  protected abstract String getTitle();

  @NotNull
  protected abstract String getHelpId();

  protected void showError(@NotNull Project project, @Nullable Editor editor, @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getTitle(), getHelpId());
  }

  /**
   * The methods declared right in the body of the class or module, not in nested ones.
   */
  @NotNull
  public static List<RMethod> getMembers(@NotNull RContainer container) {
    List<RMethod> result = new ArrayList<>();
    // A container that cannot hold methods gives an empty list.
    if (!(container instanceof RMethodHolder)) return result;
    for (RMethod method : ((RMethodHolder)container).getMethods()) {
      // The identity comparison keeps a method only when its own parent container is this very
      // container.
      if (method.getParentContainer() == container) {
        result.add(method);
      }
    }
    return result;
  }
}
