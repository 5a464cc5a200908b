/*
 * Builds the texts of syntax errors. Each helper ends in "<what> expected" or "Unexpected <what>",
 * and element types are shown in single quotes through quote.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

/**
 * Texts of the syntax errors that the Ruby parser marks.
 */
public final class ErrorMsg {
  /**
   * This gives "Expression expected". The constants below it are computed through the same helper
   * when the class loads.
   */
  public static final String EXPRESSION_EXPECTED_MESSAGE = expected("Expression");
  public static final String STATEMENT_END_EXPECTED_MESSAGE = expected("End of statement");

  private ErrorMsg() {
  }

  @NotNull
  public static String expected(@NotNull String what) {
    return what + " expected";
  }

  @NotNull
  public static String expected(@NotNull IElementType type) {
    return expected(quote(type));
  }

  /**
   * Names every token of the set, and the token found instead when there is one.
   */
  @NotNull
  public static String expected(@NotNull TokenSet types, @Nullable RBuilder builder) {
    final StringBuilder text = new StringBuilder();
    // The names follow the order of getTypes(). For a set {a, b} with the builder at token "x",
    // the result is "'a', 'b' expected, got 'x'".
    for (IElementType type : types.getTypes()) {
      if (text.length() > 0) text.append(", ");
      text.append(quote(type));
    }
    final String message = expected(text.toString());
    // With a null builder, or no current token, the ", got" part is left out.
    final String found = builder != null ? builder.getTokenText() : null;
    return found != null ? message + ", got '" + found + "'" : message;
  }

  @NotNull
  public static String unexpected(@NotNull IElementType type) {
    return "Unexpected " + quote(type);
  }

  @NotNull
  private static String quote(@NotNull IElementType type) {
    // A RubyElementType is shown by its real text, and any other type by toString.
    return "'" + (type instanceof RubyElementType ? ((RubyElementType)type).getRealText() : type.toString()) + "'";
  }
}
