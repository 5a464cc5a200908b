// Stand-in for the host platform's com.intellij.codeInsight.PsiEquivalenceUtil.
package com.intellij.codeInsight;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Compares two PSI trees by shape and text, ignoring white space (and comments, unless asked). */
public class PsiEquivalenceUtil {
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return areElementsEquivalent(element1, element2, null, false);
  }

  /**
   * Elements of different kinds differ; two references differ when they resolve to different elements that the comparator
   * does not take as equal (by returning 0); else their trees are compared.
   */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2, Comparator<PsiElement> comparator,
                                              boolean areCommentsSignificant) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    if (element1.getClass() != element2.getClass()) return false;
    PsiReference reference1 = comparator == null ? null : element1.getReference();
    PsiReference reference2 = comparator == null ? null : element2.getReference();
    if (reference1 != null && reference2 != null) {
      PsiElement target1 = reference1.resolve();
      PsiElement target2 = reference2.resolve();
      if (target1 != target2 && comparator.compare(target1, target2) != 0) return false;
    }
    List<PsiElement> children1 = children(element1, areCommentsSignificant);
    List<PsiElement> children2 = children(element2, areCommentsSignificant);
    if (children1.isEmpty() && children2.isEmpty()) {
      return element1.getText().equals(element2.getText());
    }
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i), comparator, areCommentsSignificant)) return false;
    }
    return true;
  }

  private static List<PsiElement> children(PsiElement element, boolean comments) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiWhiteSpace || !comments && child instanceof PsiComment) continue;
      result.add(child);
    }
    return result;
  }
}
