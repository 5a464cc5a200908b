/*
 * Maps a PSI element back to the argument declaration it names. It does this by checking that the
 * element's parent is an RArgument whose identifier is that same element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;

public class RArgumentNavigator {
  private RArgumentNavigator() {
  }

  /**
   * The argument declaration whose name is the element.
   */
  @Nullable
  public static RArgument getByRPsiElement(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // The identifier is compared by identity, so any other child of the argument, such as its
    // default value, gives null; a null element also gives null.
    return parent instanceof RArgument && ((RArgument)parent).getIdentifier() == element ? (RArgument)parent : null;
  }
}
