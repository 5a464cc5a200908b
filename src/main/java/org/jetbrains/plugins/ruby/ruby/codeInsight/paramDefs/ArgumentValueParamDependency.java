/*
 * Resolves a dependency to the PSI element of one call argument, chosen either by position or by
 * hash key. getValue picks which lookup to run, and two protected hooks let subclasses map the
 * found argument to another element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class ArgumentValueParamDependency implements ParamDependency<PsiElement> {

    private final String myKey;
    /**
     * A key-built instance has index -1 and an index-built one has a null key, so only one lookup
     * ever applies.
     */
    private final int myIndex;

    public ArgumentValueParamDependency(String key) {
        myKey = key;
        myIndex = -1;
    }

    public ArgumentValueParamDependency(int index) {
        myKey = null;
        myIndex = index;
    }

    @Nullable
    @Override
    public PsiElement getValue(RubyCallArgumentContext context) {
        // The index wins when it is non-negative; a negative index with no key falls through to
        // null.
        if (myIndex >= 0) {
            return ObjectUtils.doIfNotNull(context.getArgument(myIndex), this::getValueByArgAtIndex);
        }
        if (myKey != null) {
            final RAssoc assoc = context.getArgument(myKey);
            // Both the pair and its value must exist; a key written without a value yields null
            // before the hook is called.
            return assoc != null && assoc.getValue() != null ? getValueByKeyValue(assoc, assoc.getValue()) : null;
        }
        return null;
    }

    @Nullable
    protected PsiElement getValueByKeyValue(@NotNull final RPsiElement element, @NotNull final RPsiElement value) {
        return value;
    }

    @Nullable
    protected PsiElement getValueByArgAtIndex(@NotNull final RPsiElement arg) {
        return arg;
    }

}
