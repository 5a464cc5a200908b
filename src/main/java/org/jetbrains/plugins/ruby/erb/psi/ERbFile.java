/*
 * A Ruby file view of an ERb template that also gives its non-null inner Ruby file.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public interface ERbFile extends RFile {
  @NotNull
  RFile getInnerRubyFile();
}
