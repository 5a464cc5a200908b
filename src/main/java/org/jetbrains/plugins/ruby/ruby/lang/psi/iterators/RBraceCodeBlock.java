package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * <pre>
 * Example:
 * p {3+5}
 * </pre>
 */

public interface RBraceCodeBlock extends RCodeBlock {
}
