package com.intellij.lang.puppet.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a bracketed Puppet block: a body, a parameter list.
 */
public class PsiPuppetBlockImpl extends ASTWrapperPsiElement {
  /**
   * Adds no behaviour. The distinct class lets block nodes be recognised by type.
   */
  public PsiPuppetBlockImpl(@NotNull ASTNode node) {
    super(node);
  }
}
