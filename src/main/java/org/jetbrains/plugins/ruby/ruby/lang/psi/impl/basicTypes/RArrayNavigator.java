/*
 * Finds the array literal that directly holds an element, looking past one list-of-expressions
 * node between them.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public class RArrayNavigator {
  private RArrayNavigator() {
  }

  /**
   * The array literal that has the element among its elements.
   */
  @Nullable
  public static RArray getByElement(@Nullable final PsiElement element) {
    // A null element gives a null parent and so a null result.
    PsiElement parent = element != null ? element.getParent() : null;
    if (parent instanceof RListOfExpressions) {
      parent = parent.getParent();
    }
    // The element must also be in getElements, so a child of the array that is not counted among
    // its elements gives null.
    return parent instanceof RArray && ((RArray)parent).getElements().contains(element) ? (RArray)parent : null;
  }
}
