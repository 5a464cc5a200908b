package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

/**
 * <pre>
 * Example:
 * a do
 *  1+1
 * end
 * </pre>
 */

public interface RDoCodeBlock extends RCodeBlock, RBlockStatement {
}
