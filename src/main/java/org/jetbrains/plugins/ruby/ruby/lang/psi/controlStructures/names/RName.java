package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Marker interface for Ruby qualified names and prefixes
 */
public interface RName extends RPsiElement {
    /**
     * Never null, even for a name that is only a prefix.
     */
    @NotNull
    FQN getFQN();

    /**
     * Replaces the name text of this element.
     */
    void setName(String name);
}
