package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * retry
 */
public interface RRetryStatement extends RControlStructureStatement {
}
