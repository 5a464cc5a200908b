/*
 * Offers a pull-up for a class or module. It gathers the container's methods and picks the
 * ancestors that can receive them. It then opens a member dialog whose processor moves the chosen
 * methods to the one target picked in the dialog. If either list is empty, an error is shown and
 * no dialog opens.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pullUp;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMoveMembersProcessor;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubySuperClassesCollector;

/**
 * Moves methods of a class or module up to one of its superclasses or included modules that are
 * part of the project.
 */
public class RubyPullUpHandler extends RubyMembersHandlerBase {

  @Override
  protected void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull RContainer container) {
    List<RMethod> members = getMembers(container);
    if (members.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no methods to pull up");
      return;
    }
    List<RContainer> targets = new ArrayList<>();
    // An ancestor qualifies only if its context is INSTANCE, it can be written and it lies in the
    // project. Library classes and read-only files are left out, so the move writes only into
    // project code.
    for (Map.Entry<RContainer, Context> entry : RubySuperClassesCollector.getSuperClassesAndAllModules(container, false).entrySet()) {
      RContainer target = entry.getKey();
      if (entry.getValue() == Context.INSTANCE && target.isWritable() && target.getManager().isInProject(target)) {
        targets.add(target);
      }
    }
    if (targets.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no superclass or module in the project to pull methods up to");
      return;
    }
    // The anonymous dialog subclass supplies the processor, which is created only from the
    // dialog's current selection.
    new RubyMembersDialog(project, getTitle(), getHelpId(), members, targets, null) {
      @NotNull
      @Override
      protected BaseRefactoringProcessor createProcessor() {
        // getTarget is the single ancestor chosen in the dialog. It is wrapped in a one-element
        // list because the processor takes a list of targets, as push-down passes several.
        return new RubyMoveMembersProcessor(project, RubyPullUpHandler.this.getTitle(), getSelectedMembers(), Collections.singletonList(getTarget()));
      }
    }.show();
  }

  @NotNull
  @Override
  protected String getTitle() {
    return RefactoringBundle.message("pull.members.up.title");
  }

  @NotNull
  @Override
  protected String getHelpId() {
    // Help topic id used by the dialog.
    return "refactoring.pullMembersUp";
  }
}
