/*
 * Jumps from the current file to the Rails model class that registered providers find for it. The
 * force flag, passed in by RailsNavigationAction, lets the action run when the model lives in the
 * current file, so the caret moves to its class there. Without a file or a match, an info dialog
 * is shown.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromViewProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class SwitchToModel extends RailsNavigationAction {
  @Override
  protected void execute(DataContext dataContext, boolean force) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);

    // If nothing matches, even with force set, the user sees the dialog rather than nothing
    // happening.
    if (file == null || !switchToModelClass(file, force)) cantNavigate();
  }

  @Override
  public boolean isEnabled(DataContext dataContext, boolean force) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);

    // With force, any file enables the action. For example, in a model file with force false the
    // only model found is its own, so the action is disabled; with force true it is enabled and
    // moves to that class.
    return file != null && (isSwitchToModelEnabled(file) || force);
  }

  public static boolean switchToModelClass(@NotNull PsiFile psiFile, boolean force) {
    for (RailsNavigateFromProvider navigateFromProvider : NavigateFromViewProvider.EP_NAME.getExtensionList()) {
      final RailsModel model = navigateFromProvider.modelBy(psiFile);

      if (model != null) {
        // Force overrides only the same-file test; a provider that returns null is still skipped
        // and the next one is tried.
        if (model.getPsiFile() != psiFile || force) {
          model.getRClass().navigate(true);
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isSwitchToModelEnabled(@NotNull PsiFile psiFile) {
    for (RailsNavigateFromProvider navigateFromProvider : NavigateFromViewProvider.EP_NAME.getExtensionList()) {
      final RailsModel model = navigateFromProvider.modelBy(psiFile);

      // Takes no force flag, so it reports only models in another file; isEnabled adds force on
      // top.
      if (model != null && model.getPsiFile() != psiFile) {
        return true;
      }
    }
    return false;
  }

  private static void cantNavigate() {
    final String title = RBundle.message("codeInsight.rails.switch.to.model.title");
    final String msg = RBundle.message("codeInsight.rails.switch.to.model.cant.navigate");
    Messages.showInfoMessage(msg, title);
  }
}
