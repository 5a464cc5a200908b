// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerProvider.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

/** Gives gutter marks for the elements of a file: a fast one per element, and slow ones for a batch. */
public interface LineMarkerProvider {
  LineMarkerInfo getLineMarkerInfo(PsiElement element);

  default void collectSlowLineMarkers(List<PsiElement> elements, Collection<LineMarkerInfo> result) {
  }
}
