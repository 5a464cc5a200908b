/*
 * Wraps a named FactoryBot entity as a synthetic symbol of type INSTANCE_METHOD under a parent
 * symbol, keeping every PSI declaration of that entity. Callers go through forEntity, which
 * anchors the symbol on the first declaration and returns null for an empty collection; the
 * private constructor means that check cannot be bypassed. getAllDeclarations hands back the
 * stored declarations whatever the invocation point.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public final class RubyFactoryBotEntitySymbol extends PsiElementSymbol<PsiElement> {
    /**
     * Copied into a new ArrayList at construction, so later changes to the caller's collection are
     * not seen here.
     */
    private final List<PsiElement> myDeclarations;

    private RubyFactoryBotEntitySymbol(@NotNull PsiElement element,
                                       @NotNull String name,
                                       @Nullable Symbol parent,
                                       @NotNull Collection<? extends PsiElement> declarations) {
        super(element, name, Type.INSTANCE_METHOD, parent);
        myDeclarations = new ArrayList<>(declarations);
    }

    @Override
    public @NotNull Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
        // Returns the stored list itself, not a copy, and ignores invocationPoint.
        return myDeclarations;
    }

    @Override
    public boolean isSynthetic() {
        return true;
    }

    /**
     * Unlike the constructor, this requires a non-null parent.
     */
    public static @Nullable Symbol forEntity(@NotNull String name,
                                             @NotNull Symbol parent,
                                             @NotNull Collection<? extends PsiElement> declarations) {
        // getFirstItem yields null for an empty collection; for declarations [a, b] the anchor is
        // a and both a and b remain declarations.
        PsiElement element = ContainerUtil.getFirstItem(declarations);

        if (element == null) {
            return null;
        }

        return new RubyFactoryBotEntitySymbol(element, name, parent, declarations);
    }
}
