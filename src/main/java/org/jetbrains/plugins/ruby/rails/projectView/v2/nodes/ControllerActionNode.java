/*
 * Project-tree node for a controller method that resolves to a Rails action. It lists the action's
 * view files and offers the controller's views folder as the target directory. It preselects the
 * RHTML template for new files and also claims a file when that file is one of the action's views.
 * validate drops the node once the method stops resolving to an action.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectTemplateCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class ControllerActionNode extends ActionNode {
  public ControllerActionNode(@NotNull Module module, @NotNull RMethod rMethod, ViewSettings viewSettings) {
    super(module, rMethod, "ACTION_IN_CONTROLLERS_SUBTREE", viewSettings);
  }

  @Override
  protected List<VirtualFile> getViews(RMethod rMethod) {
    final RailsAction railsAction = RailsAction.fromMethod(rMethod);
    // The node is expected to hold only methods that resolve to an action, so the lookup is
    // asserted non-null before its views are collected.
    assert railsAction != null;
    final List<VirtualFile> result = new ArrayList<>();
    final List<RailsView> views = railsAction.getViews();
    for (RailsView view : views) {
      result.add(view.getFile());
    }
    return result;
  }

  @Override
  public PsiDirectory[] getAssociatedDirectories() {
    // Both an invalid node and a controller without a views folder yield null rather than an empty
    // array.
    if (!isValid()) {
      return null;
    }
    final RMethod rMethod = extractPsiFromValue();
    assert  rMethod != null;
    RailsAction railsAction = RailsAction.fromMethod(rMethod);
    assert railsAction != null;
    final RailsController controller = railsAction.getController();
    final PsiDirectory viewsFolder = ControllerClassNode.getViewsFolder(controller, rMethod.getProject());
    return viewsFolder != null ? new PsiDirectory[] {viewsFolder} : null;
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    return new PreselectTemplateCondition("RHTML File");
  }

  @Override
  public boolean validate() {
    if (!super.validate()) {
      return false;
    }
    RMethod rMethod = extractPsiFromValue();
    assert rMethod != null;
    if (RailsAction.fromMethod(rMethod) == null) {
      // Clearing the value makes the check below return false, so the node is dropped even though
      // the base validation passed.
      setValue(null);
    }
    return getValue() != null;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // The base check runs first; only if it fails are the action's view files compared one by one,
    // using an equality check that tolerates nulls.
    if (super.contains(file)) {
      return true;
    }
    final RMethod rMethod = extractPsiFromValue();
    if (rMethod == null) {
      return false;
    }
    final RailsAction railsAction = RailsAction.fromMethod(rMethod);
    assert railsAction != null;
    final List<RailsView> views = railsAction.getViews();
    for (RailsView view : views) {
      if (Comparing.equal(view.getFile(), file)) {
        return true;
      }
    }
    return false;
  }
}
