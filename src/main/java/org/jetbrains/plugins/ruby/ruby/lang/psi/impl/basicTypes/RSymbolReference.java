/*
 * Symbol reference that resolves nothing through direct symbol lookup and adds no text-based
 * results. This leaves resolution to the base class, under a filter that excludes instance and
 * class fields.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RSymbolReference extends RSymbolOrAssocKeyReference {

    public RSymbolReference(@NotNull final RPsiElement symbol) {
        super(symbol);
    }

    @NotNull
    public SymbolResolveResult resolveToSymbol() {
        // No symbol is resolved directly; EMPTY_RESULT is returned every time.
        return SymbolResolveResult.EMPTY_RESULT;
    }

    protected void addTextBasedResolveResults(@NotNull List<SymbolResolveResult> targets) {
    }

    @NotNull
    @Override
    protected Predicate<Symbol> createFilter() {
        // negate inverts the type filter, so candidates typed INSTANCE_FIELD or CLASS_FIELD are
        // dropped and all others are kept.
        return Symbol.Filter.byTypes(new TypeSet(Type.INSTANCE_FIELD, Type.CLASS_FIELD)).negate();
    }
}
