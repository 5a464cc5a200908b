/*
 * Tooltip function that gives the same fixed text for any element it is passed.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import com.intellij.util.ConstantFunction;

public class StaticTooltipProvider extends ConstantFunction<PsiElement, String> {
  public StaticTooltipProvider(String tooltip) {
    super(tooltip);
  }
}
