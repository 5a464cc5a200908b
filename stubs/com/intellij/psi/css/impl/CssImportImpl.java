// Stand-in for the CSS plug-in: com.intellij.psi.css.impl.CssImportImpl.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssImport;

/** An @import rule of a stylesheet. */
public class CssImportImpl extends ASTWrapperPsiElement implements CssImport {
  public CssImportImpl(ASTNode node) {
    super(node);
  }
}
