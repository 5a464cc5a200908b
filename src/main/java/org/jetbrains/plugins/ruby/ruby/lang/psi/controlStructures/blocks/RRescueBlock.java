/*
 * A rescue clause whose receiver, exception and body are each nullable, so callers must check
 * every one before use.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RRescueBlock extends RPsiElement {
    @Nullable
    RPsiElement getReceiver();
    @Nullable
    RPsiElement getException();
    @Nullable
    RCompoundStatement getBody();
}
