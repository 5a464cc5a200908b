/*
 * Declares the marker operations the Ruby parser uses to open, close, drop, rewind, collapse or
 * flag as an error a region of the token stream.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RMarker {
  @NotNull
  RMarker precede();

  void drop();

  void rollbackTo();

  /**
   * Returns an element type, where the platform marker's done returns nothing, so a caller can
   * close a marker and return its type at once.
   */
  IElementType done(IElementType type);

  void error(@NotNull String message);
  
  void collapse(@NotNull final IElementType type);
  
  void setCustomEdgeTokenBinders(@Nullable final WhitespacesAndCommentsBinder left, 
                                 @Nullable final WhitespacesAndCommentsBinder right);
}
