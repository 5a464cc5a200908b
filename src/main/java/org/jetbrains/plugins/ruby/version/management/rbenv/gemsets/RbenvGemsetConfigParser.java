/*
 * Builds a flat PSI tree for an rbenv gemsets config file: each non-whitespace token becomes its
 * own gemset, local gemset or option node under the root, with no nesting. Unrecognised tokens get
 * an error marker and are consumed.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class RbenvGemsetConfigParser implements PsiParser {

  @Override
  @NotNull
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // The root marker is opened before any token and closed after the loop, so every child node
    // and error sits under the root.
    final PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      // Whitespace is skipped first so it never gets wrapped in a node; trailing whitespace can
      // use up the input, hence the eof check right after.
      eatWhiteSpaces(builder);
      if (builder.eof()) {
        break;
      }

      if (builder.getTokenType() == RbenvGemsetTokenTypes.IDENTIFIER) {
        parseGemset(builder);
      }
      else if (builder.getTokenType() == RbenvGemsetTokenTypes.DOT_IDENTIFIER) {
        parseLocalGemset(builder);
      }
      else if (builder.getTokenType() == RbenvGemsetTokenTypes.MINUS_IDENTIFIER || builder.getTokenText().equals("global")) {
        parseOption(builder);
      }
      else {
        // Advancing after the error keeps the loop moving; without it the same token would be seen
        // forever.
        builder.error("Unexpected token");
        builder.advanceLexer();
      }
    }

    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  /**
   * Each parse helper wraps exactly one token in a marker of the given node type.
   */
  private static void parseOption(PsiBuilder builder) {
    final PsiBuilder.Marker unknownMarker = builder.mark();
    builder.advanceLexer();
    unknownMarker.done(RbenvGemsetTokenTypes.OPTION);
  }

  private static void parseLocalGemset(PsiBuilder builder) {
    final PsiBuilder.Marker unknownMarker = builder.mark();
    builder.advanceLexer();
    unknownMarker.done(RbenvGemsetTokenTypes.LOCAL_GEMSET);
  }

  private static void parseGemset(PsiBuilder builder) {
    final PsiBuilder.Marker unknownMarker = builder.mark();
    builder.advanceLexer();
    unknownMarker.done(RbenvGemsetTokenTypes.GEMSET);
  }

  private static void eatWhiteSpaces(PsiBuilder builder) {
    while (RbenvGemsetTokenTypes.WHITE_SPACES.contains(builder.getTokenType())) {
      builder.advanceLexer();
    }
  }
}
