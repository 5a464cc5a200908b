/*
 * Base intention that is offered on Ruby 2.3 or later whenever the element at the caret is a safe
 * navigation call or lies inside one. On invoke it widens that call to the whole run of
 * consecutive safe navigation calls. It first walks down through receivers to find the innermost
 * call, then walks up through parents to find the outermost one. It hands both ends to the
 * subclass's processReplacement, which runs inside a write action.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.safeNavigation;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

abstract class AbstractSafeNavigationToPlainCheckIntention extends PsiElementBaseIntentionAction  {

  /** Replaces the safe navigation chain
   * @param toConvert innermost safe navigation call of the chain, <code>a&.b</code> for <code>a&.b&.c</code>
   * @param lastChainedCall outermost call of the chain, <code>a&.b&.c</code> for <code>a&.b&.c</code>
   */
  protected abstract void processReplacement(@NotNull RDotReference toConvert, @NotNull RDotReference lastChainedCall);

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (RubyPsiUtil.getLanguageLevel(element).isLessThan(LanguageLevel.RUBY23)) {
      return false;
    }
    // The lookup is non-strict, so the element itself counts if it is a dot reference; otherwise
    // the nearest enclosing one is used.
    final RDotReference dotReference = PsiTreeUtil.getNonStrictParentOfType(element, RDotReference.class);
    if (dotReference == null) {
      return false;
    }
    return dotReference.isSafeNavigation();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final RDotReference dotReference = PsiTreeUtil.getNonStrictParentOfType(element, RDotReference.class);
    if (dotReference != null && dotReference.isSafeNavigation()) {
        RDotReference firstCall = dotReference;

        // Follows receivers while they are safe calls; starting from a&.b&.c this stops at a&.b,
        // because a is not a dot reference.
        while (true) {
          RPsiElement receiver = firstCall.getReceiver();
          if (receiver instanceof RDotReference && ((RDotReference)receiver).isSafeNavigation()) {
            firstCall = (RDotReference) receiver;
          } else {
            break;
          }
        }

        RDotReference last = dotReference;

        // Climbs parents while they are safe calls; starting from a&.b inside a&.b&.c this reaches
        // a&.b&.c, and a plain-dot parent ends the run.
        while (true) {
          PsiElement parent = last.getParent();
          if (parent instanceof RDotReference && ((RDotReference)parent).isSafeNavigation()) {
            last = (RDotReference) parent;
          } else {
            break;
          }
        }

        processReplacement(firstCall, last);
    } else {
      throw new IncorrectOperationException("Should have been called on safe navigation dot reference");
    }
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
