/*
 * A reference spanning its whole element that resolves, through CucumberUtil.getStepCall, to the
 * Cucumber step definition enclosing that element. When the step call heads a do block, the whole
 * do-block call is the target, and isReferenceTo compares against that same node.
 */
package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyCucumberStepReference implements PsiReference {

  private final PsiElement element;

  public RubyCucumberStepReference(PsiElement element) {
    this.element = element;
  }

  @NotNull
  public PsiElement getElement() {
    return element;
  }

  @NotNull
  public TextRange getRangeInElement() {
    // The range is relative to the element and covers its full text from offset 0.
    return new TextRange(0, element.getTextLength());
  }

  @Nullable
  public PsiElement resolve() {
    RCall call = CucumberUtil.getStepCall(element);
    // Returning the do-block call gives the same node that isCucumberStepDefinition and
    // getCucumberStepDefinitionName accept after unwrapping.
    if (call != null && call.getParent() instanceof RDoBlockCall) {
      return call.getParent();
    }
    return call;
  }

  @NotNull
  public String getCanonicalText() {
    return null;
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return null;
  }

  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  /**
   * Compares against the resolved definition, not the referencing element itself.
   */
  public boolean isReferenceTo(@NotNull PsiElement another) {
    return element.getManager().areElementsEquivalent(resolve(), another);
  }

  public boolean isSoft() {
    return false;
  }
}
