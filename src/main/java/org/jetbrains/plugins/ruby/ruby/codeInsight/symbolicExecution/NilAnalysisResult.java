/*
 * Read-only lookup from PSI elements to their inferred nil possibility; the map has package
 * visibility so code in this package can fill it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Inferred data about whether expressions can be nil.
 */
public class NilAnalysisResult {

  /**
   * Shared instance whose map starts empty.
   */
  public static final NilAnalysisResult EMPTY = new NilAnalysisResult();

  @NotNull final Map<PsiElement, ThreeState> myExpressionToCanBeNil = new HashMap<>();

  @Nullable
  public ThreeState getCanBeNil(@NotNull final RPsiElement expression) {
    // null means no verdict for the element; NilAnalysisUtil.getCanBeNil turns that into UNSURE.
    return myExpressionToCanBeNil.get(expression);
  }
}
