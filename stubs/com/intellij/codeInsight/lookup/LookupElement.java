// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElement.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Set;

/** One item of the completion list: the string it inserts and how it looks. */
public abstract class LookupElement {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  public PsiElement getPsiElement() {
    Object object = getObject();
    return object instanceof PsiElement ? (PsiElement)object : null;
  }

  /**
   * This is always true in this stub; the platform's version returns false when the item's object
   * is a PsiElement that is no longer valid.
   */
  public boolean isValid() {
    return true;
  }

  public void handleInsert(InsertionContext context) {
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public boolean isCaseSensitive() {
    return true;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
