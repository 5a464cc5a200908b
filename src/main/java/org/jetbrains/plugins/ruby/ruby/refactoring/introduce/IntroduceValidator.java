/*
 * Base for checks on introduce-refactoring input, keeping the target element and its occurrences
 * for subclasses; check and checkPossibleName report a problem as a message and return null when
 * all is well.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class IntroduceValidator
{
    protected final List<PsiElement> myOccurrences;
    protected final PsiElement myElement;

    protected IntroduceValidator(PsiElement element, List<PsiElement> occurrences) {
        myElement = element;
        myOccurrences = occurrences;
    }

    // null means ok
    @Nullable
    public abstract String check(RubyIntroduceSettings settings);

    // false - can not proceed
    public boolean isNameValid(RubyIntroduceSettings settings) {
        // Passes only the name from the settings to the abstract name check.
        return isNameValid(settings.getName());
    }

    protected abstract boolean isNameValid(String name);

    // null means all is ok
    @Nullable
    public abstract String checkPossibleName(String name);

}
