package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * defined?(expression)
 */
public interface RDefinedStatement extends RControlStructureStatement {
}
