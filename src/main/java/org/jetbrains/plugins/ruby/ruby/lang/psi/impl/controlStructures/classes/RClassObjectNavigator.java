/*
 * Static helper that maps an expression back to the `class << expr` element it is the subject of.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;

public class RClassObjectNavigator {
  private RClassObjectNavigator() {
  }

  /**
   * The class object (class << expr) whose expression is the element.
   */
  @Nullable
  public static RClassObject getByElement(@Nullable final PsiElement element) {
    // A null element, or one whose parent is not an RClassObject, gives null.
    final PsiElement parent = element != null ? element.getParent() : null;
    // The element must be that parent's expression itself, compared by identity, so any other
    // child of the class object gives null.
    return parent instanceof RClassObject && ((RClassObject)parent).getExpression() == element ? (RClassObject)parent : null;
  }
}
