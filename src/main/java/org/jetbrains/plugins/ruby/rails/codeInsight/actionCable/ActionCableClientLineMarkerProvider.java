/*
 * Puts a gutter icon on leaves of JavaScript literals whose Action Cable reference resolves to a
 * navigatable element. A resolved Ruby class gets the channel icon and channel tooltip. Any other
 * target gets the view-to-action icon and the action tooltip. Clicking the icon passes the element
 * to ChannelNavigationHelper.switchToChannelOrAction.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteralValue;

import icons.RubyJavascriptDebuggerIcons;
import icons.RubyPsiApiIcons;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.daemon.StaticTooltipProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProviderDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Adds line markers on JavaScript actionCable declaration for quick navigation between channel and it's client
 */
public class ActionCableClientLineMarkerProvider extends RubyLineMarkerProviderDescriptor {
  /**
   * Stateless handler; the element it receives is the leaf the marker was built for.
   */
  private static class NavigationHandler implements GutterIconNavigationHandler<PsiElement> {
    @Override
    public void navigate(MouseEvent e, PsiElement element) {
      ChannelNavigationHelper.switchToChannelOrAction(element);
    }
  }

  @Nullable
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    final PsiElement parent = element.getParent();
    // Only leaves directly under a literal qualify, so the marker sits on the leaf token rather
    // than on the literal expression itself.
    if (!(parent instanceof PsiLiteralValue)) return null;
    final ActionCableReference actionCableReference = ChannelNavigationHelper.getActionCableReference(parent);
    if (actionCableReference == null) return null;
    final PsiElement resolveResult = actionCableReference.resolve();
    // Unresolved or non-navigatable targets get no marker; the not-found inspection reports
    // unresolved names instead.
    if (!(resolveResult instanceof NavigatablePsiElement)) return null;
    final String elementName = ((NavigatablePsiElement)resolveResult).getName();

    final String tooltip;
    final Icon icon;
    // An RClass target means the literal names the channel itself; anything else is treated as an
    // action.
    if (resolveResult instanceof RClass) {
      tooltip = RBundle.message("rails.action.cable.client.gutter.tooltip.text", elementName);
      icon = RubyJavascriptDebuggerIcons.Channel;
    }
    else {
      tooltip = RBundle.message("rails.action.cable.client.action.gutter.tooltip.text", elementName);
      icon = RubyPsiApiIcons.ViewToAction;
    }

    // The marker covers the whole leaf and shows its icon right-aligned, with a fixed tooltip.
    return new LineMarkerInfo<PsiElement>(element, element.getTextRange(), icon, 11,
                                          new StaticTooltipProvider(tooltip),
                                          new NavigationHandler(), GutterIconRenderer.Alignment.RIGHT);
  }

  @Nullable
  @Override
  public String getName() {
    // Name and icon identify this provider in the gutter settings list.
    return RBundle.message("rails.action.cable.client.gutter.title");
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return RubyJavascriptDebuggerIcons.Channel;
  }

}
