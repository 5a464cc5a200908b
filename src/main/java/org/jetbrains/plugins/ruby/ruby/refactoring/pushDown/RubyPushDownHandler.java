/*
 * Offers a push-down from a class. It checks that the container is a class with methods and finds
 * the project classes whose superclass clause refers to it. It then opens a member dialog whose
 * processor moves the chosen methods into all of those subclasses. Each failed check shows an
 * error and stops before the dialog opens.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMoveMembersProcessor;

/**
 * Moves methods of a class down into every class of the project that names it as superclass.
 */
public class RubyPushDownHandler extends RubyMembersHandlerBase {

  @Override
  protected void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull RContainer container) {
    // Modules are rejected because subclasses are found through superclass clauses, which only
    // classes have.
    if (!(container instanceof RClass)) {
      showError(project, editor, "Methods can be pushed down from a class only");
      return;
    }
    List<RMethod> members = getMembers(container);
    if (members.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no methods to push down");
      return;
    }
    // The subclasses are searched for before the dialog opens, so the list given to the processor
    // is fixed at that moment.
    List<RClass> subclasses = findSubclasses((RClass)container);
    if (subclasses.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no subclasses in the project");
      return;
    }
    // No target list is passed to the dialog; the processor always receives every subclass that
    // was found.
    new RubyMembersDialog(project, getTitle(), getHelpId(), members, null, null) {
      @NotNull
      @Override
      protected BaseRefactoringProcessor createProcessor() {
        return new RubyMoveMembersProcessor(project, RubyPushDownHandler.this.getTitle(), getSelectedMembers(), subclasses);
      }
    }.show();
  }

  /**
   * The classes whose superclass part refers to the class.
   */
  @NotNull
  private static List<RClass> findSubclasses(@NotNull RClass rClass) {
    List<RClass> result = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(rClass, GlobalSearchScope.projectScope(rClass.getProject()), false).findAll()) {
      // A reference is walked up to an enclosing superclass clause, and the reference element
      // itself counts, hence false. From there the search goes on to the class that declares that
      // clause. For "class B < A", the reference to A sits in B's superclass part, so B is
      // collected.
      RSuperClass superClass = PsiTreeUtil.getParentOfType(reference.getElement(), RSuperClass.class, false);
      RClass subclass = superClass == null ? null : PsiTreeUtil.getParentOfType(superClass, RClass.class);
      // The class itself, read-only classes and repeats are left out. The order follows the search
      // results.
      if (subclass != null && subclass != rClass && subclass.isWritable() && !result.contains(subclass)) {
        result.add(subclass);
      }
    }
    return result;
  }

  @NotNull
  @Override
  protected String getTitle() {
    return RefactoringBundle.message("push.members.down.title");
  }

  @NotNull
  @Override
  protected String getHelpId() {
    return "refactoring.pushMembersDown";
  }
}
