/*
 * Supplies the list renderer for goto-target popups: Ruby elements that have a name get a
 * RubyElementListCellRenderer, and this provider returns null for everything else.
 */
package org.jetbrains.plugins.ruby.testing.actions;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyGotoTargetRendererProvider implements GotoTargetRendererProvider {

  @Override
  public PsiElementListCellRenderer getRenderer(@NotNull final PsiElement element,
                                                @NotNull final GotoTargetHandler.GotoData gotoData) {
    // Both checks must hold, so the element is Ruby PSI and also carries a name; each call builds
    // a new renderer.
    if (element instanceof RPsiElement && element instanceof PsiNamedElement) {
      return new RubyElementListCellRenderer();
    }
    else {
      return null;
    }
  }
}
