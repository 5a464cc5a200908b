// Stand-in for the host platform's com.intellij.ide.IconProvider.
package com.intellij.ide;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** Gives the icon of an element, or null to leave it to the next provider. */
public abstract class IconProvider {
  public abstract Icon getIcon(PsiElement element, int flags);
}
