/*
 * Groups the EPP tag tokens into sets by tag kind, for use by highlighting and similar token
 * checks.
 */
package com.intellij.lang.puppet.epp.elementTypes;

import com.intellij.psi.tree.TokenSet;

public interface EppTokenSets {
  TokenSet PARAMETER_MARKERS = TokenSet.create(EppElementTypes.EPP_PARAMETER_OPENER, EppElementTypes.EPP_PARAMETER_CLOSER);
  TokenSet EXPRESSION_MARKERS = TokenSet.create(EppElementTypes.EPP_EXPRESSION_OPENER, EppElementTypes.EPP_EXPRESSION_CLOSER);
  TokenSet LITERAL_MARKERS = TokenSet.create(EppElementTypes.EPP_LITERAL_OPENER, EppElementTypes.EPP_LITERAL_CLOSER);
  /**
   * Expression and literal tags together; ALL_EPP_MARKERS then adds the parameter tags, so it
   * holds all six opener and closer tokens.
   */
  TokenSet COMMENT_LIKE_MARKERS = TokenSet.orSet(EXPRESSION_MARKERS, LITERAL_MARKERS);

  TokenSet ALL_EPP_MARKERS = TokenSet.orSet(PARAMETER_MARKERS, COMMENT_LIKE_MARKERS);
}
