/*
 * Puts a gutter icon on the name leaf of Ruby channel classes and channel action methods, taking
 * as container the element three levels above that leaf. A marker appears only when
 * RailsChannel.fromClass or RailsChannelAction.fromMethod recognizes the container. Clicking the
 * icon finds the nearest enclosing method or class again. For a class, ChannelNavigationHelper
 * opens or creates the channel client; for a method, it jumps to the action's client call.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;

import icons.RubyPsiApiIcons;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.daemon.StaticTooltipProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.rails.model.RailsChannelAction;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProviderDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Adds line markers on ruby channel declaration for quick navigation between channel and it's client
 */
public class ActionCableLineMarkerProvider extends RubyLineMarkerProviderDescriptor {
  public static class NavigationHandler implements GutterIconNavigationHandler<PsiElement> {
    @Override
    public void navigate(MouseEvent e, PsiElement element) {
      // The popup position comes from the mouse event, so any chooser opens where the icon was
      // clicked.
      RelativePoint relativePoint = new RelativePoint(e);
      // The nearest ancestor of either type wins, so a leaf inside a method resolves to that
      // method even though a class encloses it.
      final PsiElement parent = PsiTreeUtil.getParentOfType(element, RMethod.class, RClass.class);
      if (parent instanceof RClass) {
        ChannelNavigationHelper.switchToOrCreateChannelClient((RClass)parent, relativePoint);
      }
      else if (parent instanceof RMethod) {
        ChannelNavigationHelper.switchToChannelActionCall((RMethod)parent, relativePoint);
      }
    }
  }

  @Nullable
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // Only elements accepted by canHoldRubyLineMarker are considered; all others fall through to
    // null.
    if (canHoldRubyLineMarker(element)) {
      // The container is taken three levels above the element; anything other than a class or
      // method gets no marker.
      final PsiElement container = parent.getParent().getParent();
      if (container instanceof RClass) {
        RClass rClass = (RClass)container;
        RailsChannel channel = RailsChannel.fromClass(rClass);
        // Classes not recognized as channels get no marker.
        if (channel == null) return null;
        return new LineMarkerInfo<PsiElement>(element, element.getTextRange(), RubyPsiApiIcons.ActionToView, 11,
                                              new StaticTooltipProvider(RBundle.message("rails.action.cable.gutter.tooltip.text", channel.getName())),
                                              new NavigationHandler(), GutterIconRenderer.Alignment.RIGHT);
      }
      else if (container instanceof RMethod) {
        // Methods not recognized as channel actions get no marker.
        RailsChannelAction channelAction = RailsChannelAction.fromMethod((RMethod)container);
        if (channelAction == null) {
          return null;
        }
        String tooltip = RBundle.message("rails.action.cable.action.gutter.tooltip.text", channelAction.getName());
        return new LineMarkerInfo<PsiElement>(element, element.getTextRange(), RubyPsiApiIcons.ActionToView, 11,
                                              new StaticTooltipProvider(tooltip),
                                              new NavigationHandler(), GutterIconRenderer.Alignment.RIGHT);
      }

    }
    return null;
  }


  @Nullable
  @Override
  public String getName() {
    // Name and icon identify this provider in the gutter settings list.
    return RBundle.message("rails.action.cable.gutter.title");
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return RubyPsiApiIcons.ActionToView;
  }
}
