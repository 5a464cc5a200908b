/*
 * Accepts a completion position when it lies among the arguments of an enclosing Ruby call at a
 * spot where a named argument key can go. It finds the call above the element's grandparent, asks
 * NamedArgumentCompletionProvider for that call's argument elements, then treats hash-style
 * arguments and plain arguments differently.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.namedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * {@link com.intellij.psi.filters.ElementFilter} for Named Argument Inserter.
 */
public class NamedArgumentCompletionFilter implements ElementFilter {
  @Override
  public boolean isAcceptable(Object element, @Nullable PsiElement context) {
    if (!(element instanceof PsiElement)) return false;

    PsiElement psiElement = (PsiElement)element;

    // With strict set, the grandparent itself is skipped and the search starts at its parent.
    RCall rCall =
      PsiTreeUtil.getParentOfType(psiElement.getParent().getParent(), RCall.class, true);

    List<RPsiElement> argumentsElements = NamedArgumentCompletionProvider.getRCallArgumentListElements(rCall);
    // A null list means no usable call, so the position is refused.
    if (argumentsElements == null) return false;

    RAssocList containingAssocList = PsiTreeUtil.getParentOfType(psiElement, RAssocList.class);

    // Inside a hash argument, keys are allowed but values are not: in foo(a: x) the position at a
    // is accepted, the one at x refused.
    if (containingAssocList != null && argumentsElements.contains(containingAssocList)) {
      RAssoc assoc = PsiTreeUtil.getParentOfType(psiElement, RAssoc.class);
      return assoc == null || !PsiTreeUtil.isAncestor(containingAssocList, assoc, true)
             || !PsiTreeUtil.isAncestor(assoc.getValue(), psiElement, false);
    }

    for (RPsiElement argumentsElement : argumentsElements) {
      if (PsiTreeUtil.isAncestor(argumentsElement, psiElement, false)) {
        // For a plain argument, only its first leaf qualifies, so completion fires at the start of
        // the argument and not in its middle.
        return PsiTreeUtil.getDeepestFirst(argumentsElement) == psiElement;
      }
    }

    return false;
  }

  @Override
  public boolean isClassAcceptable(Class hintClass) {
    // Accepts every class; isAcceptable does all the narrowing.
    return true;
  }
}
