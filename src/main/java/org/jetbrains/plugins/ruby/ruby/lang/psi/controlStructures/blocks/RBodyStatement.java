/*
 * Exposes the parts of a body: a compound statement declared non-null, a non-null collection of
 * rescue blocks, and an ensure block and an else block, each of which may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RBodyStatement extends RPsiElement {
    /**
     * Note: begin-end block always contains body, at least empty
     */
    @NotNull
    RCompoundStatement getCompoundStatement();

    @NotNull
    Collection<RRescueBlock> getRescueBlocks();

    @Nullable
    REnsureBlock getEnsureBlock();

    @Nullable
    RElseBlock getElseBlock();
}
