package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * Marker subtype of RBlockCall that declares no members of its own.
 */
public interface RBraceBlockCall extends RBlockCall {
}
