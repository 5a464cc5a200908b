package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * <pre>
 * Example:
 * a do
 *  1+1
 * end
 * </pre>
 */

public interface RDoBlockCall extends RBlockCall {
}
