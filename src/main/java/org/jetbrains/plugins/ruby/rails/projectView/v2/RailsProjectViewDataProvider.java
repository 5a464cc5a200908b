/*
 * Leaves the project tree untouched and only answers the data request for which "new" action to
 * preselect. It takes the first selected PSI node and finds its file, module and Rails
 * application. It then checks the file against the application's controllers, models, migrations,
 * integration test and views roots in that order, returning a generator or template condition for
 * the first root that contains it.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.BasePsiNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RailsProjectViewDataProvider implements TreeStructureProvider {
  @NotNull
  @Override
  public Collection<AbstractTreeNode> modify(@NotNull AbstractTreeNode parent,
                                             @NotNull Collection<AbstractTreeNode> children,
                                             ViewSettings settings) {
    // Do nothing: this provider is only interested in getData
    return children;
  }

  @Nullable
  @Override
  public Object getData(@NotNull Collection<AbstractTreeNode> selected, @NotNull String dataId) {
    // Any other data id, or an empty selection, gets null so other providers can answer.
    if (!LangDataKeys.PRESELECT_NEW_ACTION_CONDITION.is(dataId) || selected.size() <= 0) {
      return null;
    }

    // Only the first node in the collection's iteration order decides the result; the rest of a
    // multiple selection is ignored.
    AbstractTreeNode selectedNode = selected.iterator().next();
    if (!(selectedNode instanceof BasePsiNode)) {
      return null;
    }

    // A BasePsiNode's value is taken to be the PsiElement it shows.
    PsiElement element = (PsiElement)selectedNode.getValue();
    return getPreselectNewActionCondition(element);
  }

  @Nullable
  private static Condition<AnAction> getPreselectNewActionCondition(PsiElement element) {
    // Elements with no backing file, such as some logical groupings, get no condition.
    VirtualFile selectedFile = PsiUtilCore.getVirtualFile(element);
    if (selectedFile == null) {
      return null;
    }

    Module module = ModuleUtilCore.findModuleForFile(selectedFile, element.getProject());
    RailsApp app = RailsApp.fromModule(module);
    // A null app means the file's module is not recognised as a Rails application, so nothing is
    // preselected.
    if (app == null) {
      return null;
    }

    // Order matters: the first root that contains the file wins. For example, a file under the
    // controllers root yields the controller generators even if another root also contains it.
    if (isUnder(app.getControllersRoot(), selectedFile)) {
      return new PreselectGeneratorCondition("controller", "rspec_controller");
    }

    if (isUnder(app.getModelsRoot(), selectedFile)) {
      return new PreselectGeneratorCondition("model", "rspec_model");
    }

    if (isUnder(app.getMigrationsRoot(), selectedFile)) {
      return new PreselectGeneratorCondition("migration");
    }

    if (isUnder(app.getIntegrationTestRoot(), selectedFile)) {
      return new PreselectGeneratorCondition("integration_test");
    }

    if (isUnder(app.getViewsRoot(), selectedFile)) {
      return new PreselectTemplateCondition("Erb File");
    }

    return null;
  }

  private static boolean isUnder(VirtualFile root, VirtualFile selectedFile) {
    // Non-strict ancestry means the root folder itself counts, so selecting the controllers folder
    // matches too; a null root is treated as absent and never matches.
    return root != null && VfsUtilCore.isAncestor(root, selectedFile, false);
  }
}
