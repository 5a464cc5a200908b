/*
 * Tells the platform's PSI list renderer what to show for each element. The main text is the
 * element's name, or an empty string when it has none. The container text is its presentation's
 * location string, or else its file's name. Icon flags are zero.
 */
package org.jetbrains.plugins.ruby.testing.actions;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

/**
 * Renders a named Ruby element in a go-to list: its name, then where it lives (its presentation's
 * location, or else its file's name).
 */
public class RubyElementListCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override
  public String getElementText(final PsiElement element) {
    final String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name != null ? name : "";
  }

  @Override
  protected String getContainerText(final PsiElement element, final String name) {
    final ItemPresentation presentation = element instanceof NavigationItem ? ((NavigationItem)element).getPresentation() : null;
    final String location = presentation != null ? presentation.getLocationString() : null;
    // An empty location counts as missing and falls back to the file name; an element without a
    // file gets null container text.
    if (location != null && !location.isEmpty()) return location;
    final PsiFile file = element.getContainingFile();
    return file != null ? file.getName() : null;
  }

  @Override
  protected int getIconFlags() {
    return 0;
  }
}
