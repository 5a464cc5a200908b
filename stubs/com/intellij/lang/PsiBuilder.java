// Stand-in for the host platform's com.intellij.lang.PsiBuilder.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Hands a parser the tokens of a text, skipping whitespace and comments, and builds the tree from
 * the markers that the parser sets over them.
 */
public interface PsiBuilder extends UserDataHolder {
  Project getProject();

  CharSequence getOriginalText();

  void advanceLexer();

  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  /** The type of the token {@code steps} tokens ahead, whitespace and comments skipped. */
  IElementType lookAhead(int steps);

  /** The type of the raw token (whitespace and comments included) {@code steps} away from the current one. */
  IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  int rawTokenIndex();

  void remapCurrentToken(IElementType type);

  void enforceCommentTokens(TokenSet tokens);

  Marker mark();

  void error(String messageText);

  boolean eof();

  ASTNode getTreeBuilt();

  LighterASTNode getLatestDoneMarker();

  void setDebugMode(boolean dbgMode);

  /** A position in the token stream; it becomes a node of the tree when it is done. */
  interface Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    void collapse(IElementType type);

    void doneBefore(IElementType type, Marker before);

    void doneBefore(IElementType type, Marker before, String errorMessage);

    void error(String message);

    void errorBefore(String message, Marker before);

    void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right);
  }
}
