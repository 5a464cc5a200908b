/*
 * Adds gutter markers that lead from Ruby controller code to views. For an element allowed to hold
 * a marker, the nearest enclosing method or class decides the case. Actions of controllers other
 * than the application controller and mailer methods get a method marker, and controller classes
 * with at least one view or partial get a class marker. Every marker shares one static handler
 * that calls SwitchToView on click, and each tooltip gets the shortcut of the first action id that
 * has one bound.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.daemon;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;

import icons.RubyPsiApiIcons;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToView;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerMethod;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProviderDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsRubyLineMarkerProvider extends RubyLineMarkerProviderDescriptor {
  /**
   * Navigates from the clicked element to its view, or has one created, anchoring any popup at the
   * mouse position.
   */
  private static class ViewNavigationHandler implements GutterIconNavigationHandler<PsiElement> {
    @Override
    public void navigate(MouseEvent e, PsiElement elt) {
      SwitchToView.switchOrCreateView(elt, new RelativePoint(e));
    }
  }

  /**
   * The handler keeps no state, so a single instance serves every marker.
   */
  private static final ViewNavigationHandler ourNavigationHandler = new ViewNavigationHandler();

  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    if (canHoldRubyLineMarker(element)) {
      // Only the nearest enclosing method or class is used, so an element inside an action gets
      // the method marker and never the class marker.
      final RContainer container = (RContainer)PsiTreeUtil.getParentOfType(element, RMethod.class, RClass.class);
      if (container instanceof RMethod) {
        return getMethodLineMarkerInfo((RMethod)container, element);
      }
      else if (container instanceof RClass) {
        return getClassLineMarkerInfo((RClass)container, element);
      }
    }

    return null;
  }

  @Nullable
  private static LineMarkerInfo getClassLineMarkerInfo(RClass rClass, PsiElement element) {
    final RailsController controller = RailsController.fromClass(rClass);
    // A controller with no views or partials gets no marker, since there would be nothing to
    // switch to.
    if (controller != null && controller.getAllViewsAndPartials().size() > 0) {
      String tooltip = RBundle.message("codeInsight.rails.controller_to_view.tooltip", rClass.getName());
      tooltip = appendShortcut(tooltip, SwitchToView.class.getName(), "RailsNavigatePopupAction");
      return new LineMarkerInfo(element, element.getTextRange(), RubyPsiApiIcons.ActionToView, 11,
                                new StaticTooltipProvider(tooltip),
                                ourNavigationHandler, GutterIconRenderer.Alignment.RIGHT);
    }
    return null;
  }

  @Nullable
  private static LineMarkerInfo getMethodLineMarkerInfo(RMethod method, PsiElement element) {
    final RailsAction action = RailsAction.fromMethod(method);
    // An action in the application controller is skipped here but can still get a marker if it is
    // a mailer method.
    if (action != null && !action.getController().isApplicationController()) {
      return buildMethodLineMarkerInfo(element, RBundle.message("codeInsight.rails.action_to_view.tooltip", method.getName()));
    }
    else {
      final RailsMailerMethod mailerMethod = RailsMailerMethod.fromMethod(method);
      if (mailerMethod != null) {
        return buildMethodLineMarkerInfo(element, RBundle.message("codeInsight.rails.mailer_to_view.tooltip", method.getName()));
      }
    }

    return null;
  }

  /**
   * Shared by the action and mailer cases, which differ only in tooltip text.
   */
  private static LineMarkerInfo buildMethodLineMarkerInfo(PsiElement element, String tooltip) {
    tooltip = appendShortcut(tooltip, SwitchToView.class.getName(), "RailsNavigatePopupAction");
    return new LineMarkerInfo(element, element.getTextRange(), RubyPsiApiIcons.ActionToView, 11,
                              new StaticTooltipProvider(tooltip),
                              ourNavigationHandler, GutterIconRenderer.Alignment.RIGHT);
  }


  /**
   * Tries the action ids in order and appends the shortcuts of the first id that has any, in
   * parentheses. For example, tooltip "T" with the first id unbound and the second bound to S
   * gives "T (S)". If none is bound, the tooltip is returned unchanged.
   */
  public static String appendShortcut(String tooltip, String...actionIds) {
    final Keymap keymap = KeymapManager.getInstance().getActiveKeymap();
    for (String actionId : actionIds) {
      final Shortcut[] shortcuts = keymap.getShortcuts(actionId);
      if (shortcuts.length > 0) {
        tooltip += " (" +
                   KeymapUtil.getShortcutsText(shortcuts) + ")";
        break;
      }
    }
    return tooltip;
  }

  /**
   * The name and icon describe this marker kind to the platform, apart from any single marker.
   */
  @Nullable
  public String getName() {
    return RBundle.message("rails.line.marker.gutter.action.to.view.title");
  }

  @Nullable
  public Icon getIcon() {
    return RubyPsiApiIcons.ActionToView;
  }
}
