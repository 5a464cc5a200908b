/*
 * An else block whose statements come back as a compound statement declared non-null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RElseBlock extends RPsiElement {
    @NotNull
    RCompoundStatement getBody();
}
