/*
 * Handles a click on a gutter icon by taking the user to one of the Ruby elements fixed at
 * construction. The constructor keeps only the elements that are valid at that moment. navigate
 * passes them to openTargets, which does nothing for an empty list and jumps straight to a single
 * target. With two or more targets it shows a movable chooser popup titled with the given message.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public class RubyElementsNavigator<T extends PsiElement> implements GutterIconNavigationHandler<T> {
  private static final Logger LOG = Logger.getInstance(RubyElementsNavigator.class);
  private final String myMessageString;
  private final List<Navigatable> myNavigatables;

  public RubyElementsNavigator(String messageString, final Collection<? extends PsiElement> psiElements) {
    myMessageString = messageString;
    myNavigatables = new ArrayList<Navigatable>();
    for (Iterator iterator = psiElements.iterator(); iterator.hasNext(); ) {
      // Each valid element must implement Navigatable; otherwise the cast throws
      // ClassCastException.
      PsiElement psiElement = (PsiElement)iterator.next();
      if (psiElement.isValid()) {
        myNavigatables.add((Navigatable) psiElement);
      }
    }
  }

  @Override
  public void navigate(MouseEvent e, T elt) {
    // A new renderer is built for each click, and the clicked element itself is not used, only the
    // targets captured at construction.
    openTargets(e, myMessageString, new DefaultPsiElementCellRenderer(), myNavigatables);
  }

  public static void openTargets(@NotNull MouseEvent e,
                                 @NotNull String title,
                                 @NotNull final ListCellRenderer listRenderer,
                                 @NotNull final List<? extends Navigatable> targets) {
    if (targets.isEmpty()) {
      return;
    }

    if (targets.size() == 1) {
      targets.get(0).navigate(true);
      return;
    }

    final JBPopup popup = JBPopupFactory.getInstance()
      .createPopupChooserBuilder(targets)
      .setRenderer(listRenderer)
      .setTitle(title)
      .setMovable(true)
      .setItemsChosenCallback(selectedElements -> {
        for (final Navigatable selectedElement : selectedElements) {
          // Targets were checked for validity only at construction, so a chosen one may have
          // become invalid since; the logger reports that case before navigation is attempted.
          LOG.assertTrue(((PsiElement) selectedElement).isValid());
          selectedElement.navigate(true);
        }
      })
      .createPopup();
    popup.show(new RelativePoint(e));
  }
}
