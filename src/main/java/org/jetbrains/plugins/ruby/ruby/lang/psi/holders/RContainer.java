package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * Represents the basic ruby's scope element. Usually: class, or module.
 */
public interface RContainer extends RPsiStructureElement, RElementWithFQN, ScopeHolder {
    /**
     * Returns the structural elements of this block. It can be: method,  class or module.
     *
     * @return the structural elements of this block.
     */
    @NotNull
    List<RPsiStructureElement> getStructureElements();

    /**
     * Returns the name.
     *
     * @return the name.
     */
    @Override
    @Deprecated
    @NotNull
    String getName();

    /**
     * Returns all the statements of this block. In other words, any full-statement.
     *
     * @return all the statements of this block.
     */
    List<RPsiElement> getStatements();

    /**
     * Returns the compound statement of this block.
     *
     * @return the compound statement of this block.
     */
    @NotNull
    RCompoundStatement getCompoundStatement();

    /**
     * Returns the symbol type of this container. Unlike most accessors here, it carries no
     * nullness annotation, so callers should not assume a non-null result.
     */
    Type getSymbolType();
}
