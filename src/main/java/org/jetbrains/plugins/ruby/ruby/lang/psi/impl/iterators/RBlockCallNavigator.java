package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public class RBlockCallNavigator {
  private RBlockCallNavigator() {
  }

  /**
   * The block call whose call is the element (foo of foo do ... end).
   */
  @Nullable
  public static RBlockCall getByCall(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // The element must be the call child itself; the block, or anything nested in the call, gives
    // null.
    return parent instanceof RBlockCall && ((RBlockCall)parent).getCall() == element ? (RBlockCall)parent : null;
  }
}
