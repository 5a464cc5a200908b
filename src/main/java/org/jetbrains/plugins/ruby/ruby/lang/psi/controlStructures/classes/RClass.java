/*
 * A class definition in the tree that is also a named namespace holding fields, constants, methods
 * and documentation symbols, and that can carry inspection suppressions. Its superclass is
 * reachable at several levels: the PSI node, its FQN, and resolution from a given place to classes
 * or to a symbol. Calls inside the class body can be searched by a call-type predicate or visited
 * by exact call type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public interface RClass extends PsiNameIdentifierOwner, RNamespace, RFieldHolder, RConstantHolder, RMethodHolder, RDocumentationSymbolsHolder, RubySuppressionHolder {

    @Nullable
    RName getClassName();

    /**
     * Resolution is relative to place; the list is declared non-null, so callers iterate it
     * without a null check.
     */
    @NotNull
    List<RClass> resolveSuperClass(PsiElement place);

    @Nullable
    Symbol resolveSuperClassSymbol(PsiElement place);

    @Nullable
    RSuperClass getPsiSuperClass();

    @Nullable
    FQN getSuperClassFQN();

    @Nullable
    String getQualifiedName();

    /**
     * Looks for a call whose call type satisfies the predicate; null means no such call was found.
     */
    @Nullable
    RPossibleCall findCall(@NotNull Predicate<RubyCallType<?>> callTypePredicate);

    /**
     * Hands calls of the given call type to consumer; unlike findCall it takes an exact type
     * rather than a predicate and returns nothing.
     */
    void processCallsOfType(RubyCallType<?> callType, @NotNull Consumer<? super RCall> consumer);
}
