/*
 * Adds a gutter marker to whole view files that leads back to their controller, action or mailer.
 * A file qualifies only when its language belongs to a registered view file type provider. A view
 * with a known controller gets a tooltip chosen in the order layout, then action, then controller.
 * Otherwise a mailer template gets a mailer tooltip. All markers share one handler that calls
 * SwitchToController with the file.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.daemon;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import icons.RubyPsiApiIcons;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsViewFileTypesProvider;
import org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerTemplate;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProviderDescriptor;

public class RailsViewLineMarkerProvider extends RubyLineMarkerProviderDescriptor {
  /**
   * Markers are only ever attached to PsiFile elements, which the assertion and the cast rely on.
   */
  private static class NavigationHandler implements GutterIconNavigationHandler<PsiElement> {
    @Override
    public void navigate(MouseEvent e, PsiElement elt) {
      assert elt instanceof PsiFile;
      SwitchToController.switchToControllerOrAction((PsiFile)elt, false);
    }
  }

  private static final NavigationHandler ourNavigationHandler = new NavigationHandler();

  /**
   * Returns true as soon as any registered provider lists the file's language. With no providers,
   * or no match, it returns false.
   */
  private static boolean isViewFile(PsiFile psiFile) {
    Language language = psiFile.getLanguage();
    for (RailsViewFileTypesProvider provider : RailsViewFileTypesProvider.EP_NAME.getExtensionList()) {
      if (provider.getViewLanguages().contains(language)) {
        return true;
      }
    }
    return false;
  }

  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    // Markers attach to the file element itself, so a view gets at most one marker and its range
    // is the whole file.
    if (element instanceof PsiFile && isViewFile((PsiFile)element)) {
      final PsiFile psiFile = (PsiFile)element;
      final RailsView railsView = RailsView.fromFile(psiFile);
      // A view whose controller cannot be resolved falls through to the mailer template check
      // rather than getting no marker at all.
      if (railsView != null && railsView.getController() != null) {
        return getLineMarkerFromView(psiFile, railsView);
      }
      else {
        final RailsMailerTemplate mailerTemplate = RailsMailerTemplate.fromFile(psiFile);
        if (mailerTemplate != null) {
          String tooltip = RBundle.message("codeInsight.rails.view_to_mailer.tooltip", psiFile.getName());
          return new LineMarkerInfo(psiFile, psiFile.getTextRange(), RubyPsiApiIcons.ViewToAction, 11, new StaticTooltipProvider(tooltip),
                                    ourNavigationHandler, GutterIconRenderer.Alignment.RIGHT);

        }

      }
    }

    return null;
  }

  /**
   * A layout takes priority even when an action is also resolved. A view with neither a layout nor
   * an action gets the generic controller tooltip.
   */
  private static LineMarkerInfo getLineMarkerFromView(PsiFile psiFile, RailsView railsView) {
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    final Icon icon;
    final String tooltip;
    if (layout != null) {
      icon = RubyPsiApiIcons.ViewToAction;
      tooltip = RBundle.message("codeInsight.rails.layout_to_controller.tooltip", psiFile.getName());
    }
    else if (railsView.getAction() != null) {
      icon = RubyPsiApiIcons.ViewToAction;
      tooltip = RBundle.message("codeInsight.rails.view_to_action.tooltip", psiFile.getName());
    }
    else {
      icon = RubyPsiApiIcons.ViewToAction;
      tooltip = RBundle.message("codeInsight.rails.view_to_controller.tooltip", psiFile.getName());
    }
    // Reuses the Ruby provider's shortcut lookup, with SwitchToController's shortcut preferred
    // over the popup action's.
    String tooltipWithShortcut = RailsRubyLineMarkerProvider
      .appendShortcut(tooltip, SwitchToController.class.getName(), "RailsNavigatePopupAction");
    return new LineMarkerInfo(psiFile, psiFile.getTextRange(), icon, 11, new StaticTooltipProvider(
      tooltipWithShortcut), ourNavigationHandler, GutterIconRenderer.Alignment.RIGHT);
  }

  @Nullable
  public String getName() {
    return RBundle.message("rails.line.marker.gutter.view.to.action.title");
  }

  @Nullable
  public Icon getIcon() {
    return RubyPsiApiIcons.ViewToAction;
  }
}
