/*
 * Builds a Ruby completion entry for a Java element, shown under the given name with an icon that
 * puts a JDK marker beside the element's own icon. Only the name and the icon reach the Ruby
 * lookup element; its other object arguments are null.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;

public class JavaLookupElement extends RubyLookupElement {
  public JavaLookupElement(@NotNull String name, @NotNull PsiElement psiElement) {
    super(name, null, null, true, getIcon(psiElement), null);
  }

  private static Icon getIcon(PsiElement psiElement) {
    final IconManager iconManager = IconManager.getInstance();
    // A two-slot row icon: slot 0 holds the JDK marker and slot 1 holds the element's icon,
    // fetched with flags 0.
    final RowIcon icon = iconManager.createRowIcon(2);

    icon.setIcon(AllIcons.General.AddJdk, 0);
    icon.setIcon(psiElement.getIcon(0), 1);
    return icon;
  }

  private static String getLookupString(PsiElement psiElement) {
    String name = null;
    // Only named elements supply a name; for others, or when the name is null, the result falls
    // back to an empty string.
    if (psiElement instanceof PsiNamedElement) {
      name = ((PsiNamedElement)psiElement).getName();
    }
    return name != null ? name : "";    
  } 
}
