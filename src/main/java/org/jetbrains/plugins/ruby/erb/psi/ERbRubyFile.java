/*
 * A marker subtype of RFile with no members of its own.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public interface ERbRubyFile extends RFile {
}
