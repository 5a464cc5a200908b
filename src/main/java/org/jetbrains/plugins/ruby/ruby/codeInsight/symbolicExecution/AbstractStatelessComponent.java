/*
 * A base for symbolic-context components that carry no state, so copying and joining them across
 * execution branches can just reuse the same instance.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractStatelessComponent implements SymbolicContextComponent {
    @Override
    @NotNull
    public SymbolicContextComponent copy() {
        // With no fields to duplicate, handing back this one object is enough, and every branch
        // shares it.
        return this;
    }

    @Override
    @NotNull
    public SymbolicContextComponent join(@NotNull SymbolicContextComponent another) {
        // The other component is ignored because two stateless components have nothing to merge.
        return this;
    }
}
