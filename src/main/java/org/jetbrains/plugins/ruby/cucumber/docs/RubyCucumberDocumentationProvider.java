package org.jetbrains.plugins.ruby.cucumber.docs;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyHelpUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Gives quick navigate info and full documentation for step definitions that are calls sitting
 * directly inside a do-block call. Both methods apply the same three checks and describe the
 * enclosing RDoBlockCall rather than the call itself. Any other element returns null, so other
 * documentation providers can answer.
 */
public class RubyCucumberDocumentationProvider implements DocumentationProvider {
    @Nullable
    public String getQuickNavigateInfo(PsiElement targetElement, PsiElement elementAtCursorOrReferenceOwner) {
        // The help text is built from the parent do-block call, so the block passed to the step is
        // described along with it.
        if (CucumberUtil.isCucumberStepDefinition(targetElement) && targetElement instanceof RCall && targetElement.getParent() instanceof RDoBlockCall) {
            return RubyHelpUtil.getSimpleInfo((RPsiElement)targetElement.getParent(), true);
        } else {
            return null;
        }
    }

    @Nullable
    public String generateDoc(PsiElement targetElement, @Nullable PsiElement elementAtCursor) {
        if (CucumberUtil.isCucumberStepDefinition(targetElement) && targetElement instanceof RCall && targetElement.getParent() instanceof RDoBlockCall) {
            //noinspection ConstantConditions
            return RubyHelpUtil.getHelpByElement(elementAtCursor, RubyPsiUtil.<RPsiElement>getCoveringRPsiElement(elementAtCursor), (RDoBlockCall)targetElement.getParent());
        } else {
            return null;
        }
    }
}
