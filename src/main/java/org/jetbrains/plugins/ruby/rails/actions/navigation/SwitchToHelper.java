/*
 * Jumps from the file in the editor to the Rails helper that registered providers link to it. Both
 * enabling and running ask each provider under NavigateFromViewProvider.EP_NAME, in extension
 * order, for a helper, and the first helper whose file is not the current file wins. Enabling also
 * needs a file and a module with Rails support, while running opens that helper's module. When no
 * helper is found, the user gets an info dialog instead.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromViewProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;

public class SwitchToHelper extends EditorAction {
  public SwitchToHelper() {
    // The handler does all of the work; the action adds only the Rails visibility rule on top of
    // the standard editor action update.
    super(new Handler());
  }

  @Override
  public void update(Editor editor, Presentation presentation, DataContext dataContext) {
    super.update(editor, presentation, dataContext);
    // Runs after super.update so the Rails visibility setting is the one that stays on the
    // presentation.
    RailsActionsUtil.setRailsActionVisibility(dataContext, presentation);
  }

  protected static class Handler extends EditorActionHandler {
    @Override
    public void execute(@NotNull Editor editor, DataContext dataContext) {
      PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);

      // A missing file and a search that finds no helper end the same way: the user sees the info
      // dialog.
      if (psiFile == null || !switchToRailsHelper(psiFile)) {
        cantNavigate();
      }
    }

    public boolean isEnabled(Editor editor, DataContext dataContext) {
      PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
      if (psiFile  == null) return false;

      // The Rails facet check runs only here, so a direct call to switchToRailsHelper skips it.
      Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
      if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
        return false;
      }
      return isSwitchToHelperEnabled(psiFile);
    }

    private static void cantNavigate() {
      final String msg = RBundle.message("codeInsight.rails.switch.to.helper.cant.navigate");
      final String title = RBundle.message("codeInsight.rails.switch.to.helper.title");
      Messages.showInfoMessage(msg, title);
    }
  }

  public static boolean isSwitchToHelperEnabled(@NotNull PsiFile psiFile) {
    // A provider that returns no helper, or returns a helper in the current file, does not stop
    // the loop. The next provider is tried, and only the end of the list gives false.
    for (RailsNavigateFromProvider navigateFromProvider : NavigateFromViewProvider.EP_NAME.getExtensionList()) {
      final RailsHelper helper = navigateFromProvider.helperBy(psiFile);
      if (helper != null) {
        if (helper.getPsiFile() != psiFile) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean switchToRailsHelper(@NotNull PsiFile psiFile) {
    // Uses the same selection rule as isSwitchToHelperEnabled, so an enabled action always finds a
    // target. The two loops must change together, or an enabled action would show the "can't
    // navigate" dialog.
    for (RailsNavigateFromProvider navigateFromProvider : NavigateFromViewProvider.EP_NAME.getExtensionList()) {
      final RailsHelper helper = navigateFromProvider.helperBy(psiFile);
      if (helper != null) {
        if (helper.getPsiFile() != psiFile) {
          // navigate(true) also moves focus to the opened helper; returning at once means only the
          // first match is opened.
          helper.getRModule().navigate(true);
          return true;
        }
      }
    }
    return false;
  }
}
