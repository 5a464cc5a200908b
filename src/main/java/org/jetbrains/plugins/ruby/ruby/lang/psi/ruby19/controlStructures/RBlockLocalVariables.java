/*
 * Node type for a block's local variable declarations, giving its identifiers as a list declared
 * non-null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public interface RBlockLocalVariables extends RPsiElement {

  @NotNull List<RIdentifier> getVariables();
}
