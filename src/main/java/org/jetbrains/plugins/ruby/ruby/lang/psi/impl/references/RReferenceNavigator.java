package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;

public class RReferenceNavigator {
  private RReferenceNavigator() {
  }

  /**
   * The reference whose receiver (left part) is the element: a.b for a.
   */
  @Nullable
  public static RReference getReferenceByLeftPart(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // Only the receiver itself counts; the right part gives null.
    return parent instanceof RReference && ((RReference)parent).getReceiver() == element ? (RReference)parent : null;
  }

  /**
   * The reference whose value (right part) is the element: a.b for b.
   */
  @Nullable
  public static RReference getReferenceByRightPart(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // Only the right part itself counts; the receiver gives null.
    return parent instanceof RReference && ((RReference)parent).getValue() == element ? (RReference)parent : null;
  }

  /**
   * The reference whose right part is the element, or the top constant reference (::Foo) of the
   * element.
   */
  @Nullable
  public static RExpression getRRefenceOrTopReference(@Nullable final PsiElement element) {
    final RReference reference = getReferenceByRightPart(element);
    if (reference != null) {
      return reference;
    }
    final PsiElement parent = element != null ? element.getParent() : null;
    // ::Foo has no receiver, so its constant is checked on its own.
    return parent instanceof RTopConstReference && ((RTopConstReference)parent).getConstant() == element
           ? (RTopConstReference)parent : null;
  }

  /**
   * The PSI reference of the name at the right end: of the command for a call, of the reference
   * itself otherwise.
   */
  @Nullable
  public static PsiReference getRightPsiReference(@Nullable final PsiElement element) {
    // For a call the reference is on the command; a call without a command gives null.
    final PsiElement target = element instanceof RCall ? ((RCall)element).getPsiCommand() : element;
    return target != null ? target.getReference() : null;
  }
}
