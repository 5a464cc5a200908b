/*
 * Declares a string literal with an id as nullable text and as a non-null RHeredocId element, its
 * content lines, an integer indent and a constant HEREDOCS_TAB_SIZE of 8.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public interface RHeredocValue extends RStringLiteral {
  public static final int HEREDOCS_TAB_SIZE = 8;

  @Nullable
  String getId();

  @NotNull
  RHeredocId getIdElement();

  @NotNull
  List<CharSequence> getContentLines();

  int getIndent();
}
