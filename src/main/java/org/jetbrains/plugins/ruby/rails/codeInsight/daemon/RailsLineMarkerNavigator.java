/*
 * Sends the user to the targets of a Rails gutter marker. No targets does nothing and a single
 * target is navigated to directly. Two or more targets open a movable, focusable, cancellable
 * popup chooser at the given point, using the caller's title and renderer, and each chosen item is
 * navigated to.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.daemon;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.containers.ContainerUtil;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public class RailsLineMarkerNavigator {
  private static final Logger LOG = Logger.getInstance(RailsLineMarkerNavigator.class);

  private RailsLineMarkerNavigator() {
  }

  public static void openTargets(@NotNull final Navigatable[] targets, 
                                 @NotNull final String title, 
                                 @NotNull final ListCellRenderer listRenderer, 
                                 @NotNull final RelativePoint relativePoint) {
    // An empty array is a no-op, so no empty popup is shown.
    if (targets.length == 0) return;

    if (targets.length == 1) {
      targets[0].navigate(true);
      return;
    }

    // The chosen callback casts each item to PsiElement, so targets shown here are expected to be
    // PSI elements.
    final IPopupChooserBuilder<Navigatable> builder = JBPopupFactory.getInstance().createPopupChooserBuilder(ContainerUtil.newArrayList(targets))
      .setTitle(title)
      .setMovable(true)
      .setRequestFocus(true)
      .setCancelKeyEnabled(true)
      .setRenderer(listRenderer).setItemsChosenCallback(
        selected -> {
          for (Navigatable element : selected) {
            LOG.assertTrue(((PsiElement)element).isValid());
            element.navigate(true);
          }
        }
      );

    // Speed search is installed only when the renderer is a PSI list renderer, since it is that
    // renderer that provides it.
    if (listRenderer instanceof PsiElementListCellRenderer) {
      ((PsiElementListCellRenderer)listRenderer).installSpeedSearch(builder);
    }

    final JBPopup popup = builder.createPopup();
    popup.show(relativePoint);
  }
}
