/*
 * Walks up from an element to the RAssocKey that owns it. It returns that key only when the
 * element is the key's first child, and null for any other position or parent.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public final class RAssocKeyNavigator {
  private RAssocKeyNavigator() {}

  public static @Nullable RAssocKey getByObject(final @NotNull PsiElement objectElement) {
    PsiElement parent = objectElement.getParent();
    if (parent instanceof RAssocKey) {
      if (parent.getFirstChild() == objectElement) {
        return (RAssocKey) parent;
      }
    }
    return null;
  }
}
