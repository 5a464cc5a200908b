/*
 * Resolves a dependency to the declaration of the first class or module found among the given
 * fully qualified names, searching each one from the argument's position.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.google.common.collect.Sets;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;

public class ClassOrModuleDependency implements ParamDependency<PsiElement> {

    /**
     * Held in a HashSet, so duplicate names collapse and the search order is not the order given.
     */
    private final Collection<String> myFQNs;
    private final boolean myIsClass;

    public ClassOrModuleDependency(@NotNull String fqn, boolean isClass) {
        this(Collections.singleton(fqn), isClass);
    }

    public ClassOrModuleDependency(@NotNull Collection<String> fqns, boolean isClass) {
        // Checked only when Java assertions are enabled; an empty set would make getValue always
        // return null.
        assert (!fqns.isEmpty()) : "list of classes must not be empty";
        myFQNs = Sets.newHashSet(fqns);
        myIsClass = isClass;
    }

    @Nullable
    @Override
    public PsiElement getValue(RubyCallArgumentContext context) {
        for (final String fqn : myFQNs) {
            // Each name is parsed by FQN.Builder, the flag selects class or module symbols, and
            // the first hit's PSI element is returned.
            final Symbol aClass = SymbolUtil.findConstantByFQN(
                    context.getProject(), myIsClass ? Type.CLASS : Type.MODULE, FQN.Builder.fromString(fqn), context.getArgumentElement());
            if (aClass != null) {
                return aClass.getPsiElement();
            }
        }
        return null;
    }
}
