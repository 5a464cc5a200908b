/*
 * Finds the alias statement that an element names, from either side. Both helpers look only at the
 * element's parent and compare the element by identity with that statement's new or old name
 * element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;

public class RAliasStatementNavigator {
  /**
   * Holds static helpers only and cannot be instantiated.
   */
  private RAliasStatementNavigator() {
  }

  /**
   * The alias statement whose new name is the element.
   */
  @Nullable
  public static RAliasStatement getAliasByNewName(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // The identity check means only the direct name child matches. An element nested inside the
    // name yields null, and so does the old name when asking for the new one.
    return parent instanceof RAliasStatement && ((RAliasStatement)parent).getPsiNewName() == element ? (RAliasStatement)parent : null;
  }

  /**
   * The alias statement whose old name is the element.
   */
  @Nullable
  public static RAliasStatement getAliasByOldName(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // Mirrors getAliasByNewName, but compares against the second name child.
    return parent instanceof RAliasStatement && ((RAliasStatement)parent).getPsiOldName() == element ? (RAliasStatement)parent : null;
  }
}
