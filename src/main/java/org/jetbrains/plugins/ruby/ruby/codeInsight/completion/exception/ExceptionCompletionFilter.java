/*
 * Decides whether a PSI element sits in a Ruby rescue clause, and in which part: the exception
 * list, the body, or anywhere in it. Each helper finds the nearest enclosing rescue block and
 * tests ancestry against one of its parts; as a filter, only the exception-list test is applied.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.exception;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;

public class ExceptionCompletionFilter implements ElementFilter {

  public static boolean isInRescueExceptionsList(PsiElement element) {
    RRescueBlock block = PsiTreeUtil.getParentOfType(element, RRescueBlock.class);
    if (block == null) return false;
    RPsiElement blockExpression = block.getException();
    // Non-strict ancestry, so the exception expression itself also counts as inside the list.
    return PsiTreeUtil.isAncestor(blockExpression, element, false);
  }

  public static boolean isInRescueBody(PsiElement element) {
    RRescueBlock block = PsiTreeUtil.getParentOfType(element, RRescueBlock.class);
    if (block == null) return false;
    RCompoundStatement blockBody = block.getBody();
    // A body position is refused when the nearest non-whitespace sibling before the body is a
    // parse error element.
    return PsiTreeUtil.isAncestor(blockBody, element, false) &&
           !(PsiTreeUtil.skipWhitespacesBackward(blockBody) instanceof PsiErrorElement);
  }

  public static boolean isInRescue(PsiElement element) {
    RRescueBlock block = PsiTreeUtil.getParentOfType(element, RRescueBlock.class);
    return block != null;
  }

  @Override
  public boolean isAcceptable(Object element, @Nullable PsiElement context) {
    // Objects that are not PSI elements never match.
    if (!(element instanceof PsiElement)) return false;
    PsiElement psiElement = (PsiElement)element;
    return isInRescueExceptionsList(psiElement);
  }

  @Override
  public boolean isClassAcceptable(Class hintClass) {
    // Accepts every class, so isAcceptable alone narrows matches.
    return true;
  }
}
