// Stand-in for the host platform's com.intellij.codeInsight.navigation.MethodUpDownUtil.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.TreeSet;

/** Helpers for "next/previous method". */
public class MethodUpDownUtil {
  /** The start offsets of the elements, sorted, each once. */
  public static int[] offsetsFromElements(List<? extends PsiElement> elements) {
    TreeSet<Integer> offsets = new TreeSet<>();
    for (PsiElement element : elements) {
      offsets.add(element.getTextOffset());
    }
    int[] result = new int[offsets.size()];
    int i = 0;
    for (int offset : offsets) result[i++] = offset;
    return result;
  }
}
