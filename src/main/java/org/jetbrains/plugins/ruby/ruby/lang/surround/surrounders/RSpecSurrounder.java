/*
 * Wraps selected Ruby code in an RSpec `describe section do ... end` block, offered only in files
 * whose names match the RSpec test-file check. The prefix and suffix supply the wrapper text, and
 * getTextRange locates the `section` placeholder inside the resulting do-block call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecSurrounder extends RubySurrounderBase {

    @Override
    public TextRange getTextRange(RPsiElement element) {
        if(element instanceof RDoBlockCall) {
            RPossibleCall call = ((RDoBlockCall) element).getCall();
            if(call instanceof RCall) {
                List<RPsiElement> arguments = ((RCall) call).getArguments();
                if(!arguments.isEmpty()) {
                    RPsiElement argument = arguments.get(0);
                    return argument.getTextRange();
                }
            }
        }
        return null;
    }

    @Override
    public String getSurroundPrefix() {
        return "describe section do\n";
    }

    @Override
    public String getSurroundSuffix() {
        return "\nend";
    }

    public String getTemplateDescription() {
        return "describe...";
    }

    @Override
    public boolean isApplicable(@NotNull PsiElement[] elements) {
        // Only the first element's file is examined, and an empty selection is never applicable.
        if (elements.length > 0) {
            PsiElement element = elements[0];
            PsiFile file = element.getContainingFile();
            return RSpecUtil.isFileWithRSpecTestFileName(file.getVirtualFile());
        }

        return false;
    }
}
