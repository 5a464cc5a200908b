package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * END { ... }
 */
public interface RLEndStatement extends RControlStructureStatement {
}
