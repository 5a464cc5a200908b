/*
 * Lets the editor treat EPP expression tags and parameter tags as matching brace pairs.
 */
package com.intellij.lang.puppet.epp.ide;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EppBraceMatcher implements PairedBraceMatcher, EppElementTypes {
  /**
   * Both pairs are structural; literal tags have no pair here, so they are never matched.
   */
  private static final BracePair[] PAIRS = new BracePair[]{
    new BracePair(EPP_EXPRESSION_OPENER, EPP_EXPRESSION_CLOSER, true),
    new BracePair(EPP_PARAMETER_OPENER, EPP_PARAMETER_CLOSER, true)
  };

  @NotNull
  @Override
  public BracePair[] getPairs() {
    return PAIRS;
  }

  /**
   * Auto-inserting a closing tag is allowed before any token type.
   */
  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    return true;
  }

  /**
   * The construct starts at the opening tag itself, so no text before the tag is shown as its
   * start.
   */
  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }
}
