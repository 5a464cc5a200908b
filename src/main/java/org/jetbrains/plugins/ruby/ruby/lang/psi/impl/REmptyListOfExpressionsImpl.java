/*
 * Empty expression list with no syntax node of its own: it reports no elements, no first element
 * and no reference, and forwards parent, container and language-level queries to the element
 * passed to its constructor.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class REmptyListOfExpressionsImpl extends FakePsiElement implements RListOfExpressions {
  /**
   * Must be non-null, since the container and language-level lookups dereference it.
   */
  private final RPsiElement myParent;

  public REmptyListOfExpressionsImpl(final RPsiElement parent) {
    myParent = parent;
  }

  @NotNull
  public List<RPsiElement> getElements() {
    return Collections.emptyList();
  }

  @Nullable
  public RPsiElement getFirstElement() {
    return null;
  }

  @Nullable
  public RContainer getParentContainer() {
    return myParent.getParentContainer();
  }

  @Nullable
  public LanguageLevel getLanguageLevel() {
    return myParent.getLanguageLevel();
  }

  @Nullable
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
    return null;
  }

  public PsiElement getParent() {
    return myParent;
  }
}
