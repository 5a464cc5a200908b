package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * BEGIN { ... }
 */
public interface RLBeginStatement extends RControlStructureStatement {
}
