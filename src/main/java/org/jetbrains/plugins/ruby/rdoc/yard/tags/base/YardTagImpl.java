/*
 * Base for YARD tags that remembers the fake PSI element marking the tag's range in the
 * documentation comment and returns it through the YARDTag accessor.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags.base;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;

public abstract class YardTagImpl implements YARDTag {
  @Nullable
  private final RangeInDocumentFakePsiElement myPsiElement;

  /**
   * Null is accepted, and getPsiElement then returns null.
   */
  protected YardTagImpl(@Nullable RangeInDocumentFakePsiElement psiElement) {
    myPsiElement = psiElement;
  }

  @Override
  @Nullable
  public RangeInDocumentFakePsiElement getPsiElement() {
    return myPsiElement;
  }
}
