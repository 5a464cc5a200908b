/*
 * Marks the Ruby PSI file built from a HAML template as a Ruby file.
 */
package org.jetbrains.plugins.haml.ruby.psi;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public interface HAMLRubyFile extends RFile {
}
