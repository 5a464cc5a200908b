/*
 * Static helpers that map a PSI element back to the symbol owning it as content, either directly
 * or through a quoted string literal in between.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class RSymbolNavigator {
    private RSymbolNavigator() {}


    @Nullable
    public static RSymbol getSymbolByObject(@NotNull final PsiElement element) {
        final PsiElement parent = element.getParent();

        if (parent instanceof RSymbol) {
            final RSymbol symbol = (RSymbol) parent;
            // Being a child is not enough: only the symbol's content counts, so any other child of
            // the symbol yields null.
            if (symbol.getContent() == element) {
                return symbol;
            }
        }

        return null;
    }

    @Nullable
    public static RSymbol getSymbolByObjectOrStringContent(@NotNull final PsiElement element) {
        final PsiElement parent = element.getParent();

        // Inside a quoted symbol the string literal sits between the element and the symbol, so
        // the check starts one level up.
        if (parent instanceof RStringLiteral) {
            return getSymbolByObject(parent);
        }

        return getSymbolByObject(element);
    }
}
