// Stand-in for the host platform's com.intellij.navigation.GotoRelatedItem.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** An element one can go to from another, in a named group. */
public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;
  private final int myMnemonic;

  public GotoRelatedItem(PsiElement element, String group, int mnemonic) {
    myElement = element;
    myGroup = group;
    myMnemonic = mnemonic;
  }

  public GotoRelatedItem(PsiElement element, String group) {
    this(element, group, -1);
  }

  public GotoRelatedItem(PsiElement element) {
    this(element, "");
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getGroup() {
    return myGroup;
  }

  public String getCustomName() {
    return null;
  }

  public String getCustomContainerName() {
    return null;
  }

  public Icon getCustomIcon() {
    return null;
  }

  public void navigate() {
    if (myElement instanceof Navigatable navigatable) navigatable.navigate(true);
  }
}
