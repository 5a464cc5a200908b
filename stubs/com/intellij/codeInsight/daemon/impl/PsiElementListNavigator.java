// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.PsiElementListNavigator.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.NavigatablePsiElement;

import javax.swing.ListCellRenderer;
import java.awt.event.MouseEvent;

/** Goes to one of several elements; the stand-in host has no popup, so it goes to the first. */
public class PsiElementListNavigator {
  public static void openTargets(MouseEvent e, NavigatablePsiElement[] targets, String title, String findUsagesTitle,
                                 ListCellRenderer<?> listRenderer) {
    if (targets.length > 0) targets[0].navigate(true);
  }
}
