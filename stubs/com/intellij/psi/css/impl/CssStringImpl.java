// Stand-in for the CSS plug-in: com.intellij.psi.css.impl.CssStringImpl.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssString;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

/** A string of a stylesheet (in Sass, also an unquoted @import path); its references are the registered providers'. */
public class CssStringImpl extends ASTWrapperPsiElement implements CssString {
  public CssStringImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getValue() {
    String text = getText();
    boolean quoted = text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.endsWith(text.substring(0, 1));
    return quoted ? text.substring(1, text.length() - 1) : text;
  }

  @Override
  public PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
