// Stand-in for the host platform's com.intellij.psi.NavigatablePsiElement.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;

/** An element that one can go to in an editor. */
public interface NavigatablePsiElement extends PsiElement, NavigationItem {
  NavigatablePsiElement[] EMPTY_NAVIGATABLE_ELEMENT_ARRAY = new NavigatablePsiElement[0];
}
