/*
 * Finds the RName that owns a given element, either as its direct parent or through one reference
 * node in between. Static access only; the private constructor blocks instances.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;

public class RNameNavigator {
  private RNameNavigator() {
  }

  @Nullable
  public static RName getRName(PsiElement element) {
    PsiElement candidate = element.getParent();
    // An element with no parent has no owning name.
    if (candidate == null) return null;
    if (candidate instanceof RName) return (RName) candidate;

    PsiElement parent = candidate.getParent();
    // Through a reference, only the name-bearing part counts: a colon reference's constant list, a
    // dot reference's value, or a top-level reference's constant. For example, the receiver of a
    // dot reference returns null.
    if (parent instanceof RName) {
      if (candidate instanceof RColonReference) {
        if (((RColonReference) candidate).getConstantList().contains(element)) return (RName) parent;
      } else if (candidate instanceof RDotReference) {
        if (((RReference) candidate).getValue() == element) return (RName) parent;
      } else if (candidate instanceof RTopConstReference) {
        if (((RTopConstReference) candidate).getConstant() == element) return (RName) parent;
      }
    }
    return null;
  }
}
