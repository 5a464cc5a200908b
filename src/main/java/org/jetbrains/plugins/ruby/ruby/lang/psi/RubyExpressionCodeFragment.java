/*
 * Marker subtype of RFile for Ruby expression code fragments.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

public interface RubyExpressionCodeFragment extends RFile {
}
