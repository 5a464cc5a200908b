/*
 * Opens the completion popup automatically when '/' is typed in an element whose parent matches
 * the EPP template reference pattern; no other character triggers it.
 */
package com.intellij.lang.puppet.epp.ide;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.lang.puppet.epp.EppElementPatterns;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class EppCompletionContributor extends CompletionContributor {
  @Override
  public boolean invokeAutoPopup(@NotNull PsiElement position, char typeChar) {
    return typeChar == '/' && EppElementPatterns.EPP_TEMPLATE_REF.accepts(position.getParent());
  }
}
