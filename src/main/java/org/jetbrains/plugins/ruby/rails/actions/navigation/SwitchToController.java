package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Navigation action from a view (or a helper, a test, ...) to its controller: to the action that renders the view if
 * there is one, else to the controller class.
 */
public class SwitchToController extends RailsNavigationAction {
  @Override
  protected void execute(DataContext dataContext, boolean force) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    // The same message covers a missing file and a file with no controller to go to.
    if (file == null || !switchToControllerOrAction(file, force)) {
      Messages.showInfoMessage("There is no controller to navigate to", "Go to Controller");
    }
  }

  @Override
  public boolean isEnabled(DataContext dataContext, boolean force) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    // With force the action is enabled for any file; the lookup happens only when it runs.
    return file != null && (force || getControllerOrAction(file, false) != null);
  }

  /**
   * @param force whether a controller defined in the file itself counts
   * @return the action that renders the file if it is a view, else the controller class; null if there is none
   */
  @Nullable
  public static NavigatablePsiElement getControllerOrAction(@NotNull PsiFile psiFile, boolean force) {
    // The first provider that yields a usable class decides, and later providers are not asked.
    for (RailsNavigateFromProvider provider : RailsNavigateFromProvider.EP_NAME.getExtensionList()) {
      RailsViewOwner owner = provider.controllerBy(psiFile);
      if (owner == null) continue;
      RClass rClass = owner.getRClass();
      // Without force, a controller defined in the file itself is skipped, so it can't lead back
      // to itself.
      if (rClass == null || (!force && psiFile.equals(rClass.getContainingFile()))) continue;
      if (owner instanceof RailsController) {
        // The action is matched by the view's file name. With no match the controller class is the
        // target.
        RMethod action = ((RailsController)owner).getActionByFileName(psiFile.getName());
        if (action != null) return action;
      }
      return rClass;
    }
    return null;
  }

  /**
   * @return true if there was a controller or action to navigate to
   */
  public static boolean switchToControllerOrAction(@NotNull PsiFile psiFile, boolean force) {
    NavigatablePsiElement target = getControllerOrAction(psiFile, force);
    if (target == null) return false;
    target.navigate(true);
    return true;
  }
}
