// Stand-in for the host platform's com.intellij.navigation.GotoRelatedProvider.
package com.intellij.navigation;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

/** Gives the items related to an element ("gotoRelatedProvider"). */
public abstract class GotoRelatedProvider {
  public List<? extends GotoRelatedItem> getItems(PsiElement psiElement) {
    return Collections.emptyList();
  }

  public List<? extends GotoRelatedItem> getItems(DataContext context) {
    return Collections.emptyList();
  }
}
