package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * The usage preview of a Ruby refactoring: the elements it changes under a header, and the count
 * of the code that refers to them.
 */
public class RubyUsageViewDescriptor implements UsageViewDescriptor {
  private final PsiElement[] myElements;
  private final String myHeader;

  public RubyUsageViewDescriptor(@NotNull String header, @NotNull PsiElement... elements) {
    // The array is kept as passed, so later changes to it show in the preview.
    myElements = elements;
    myHeader = header;
  }

  @Override
  public PsiElement[] getElements() {
    return myElements;
  }

  @Override
  public String getProcessedElementsHeader() {
    return myHeader;
  }

  @Override
  public String getCodeReferencesText(int usagesCount, int filesCount) {
    // For 1 and 3: "References to be changed: 1 reference in 3 files"; 0 takes the plural, "0
    // references".
    return "References to be changed: " + usagesCount + (usagesCount == 1 ? " reference" : " references") +
           " in " + filesCount + (filesCount == 1 ? " file" : " files");
  }
}
