/*
 * An ensure block whose body, a compound statement, may be null, so callers must check it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface REnsureBlock extends RPsiElement {
    @Nullable
    RCompoundStatement getBody();
}
