// Stand-in for the host platform's com.intellij.psi.meta.PsiPresentableMetaData.
package com.intellij.psi.meta;

import javax.swing.Icon;

/** How an element's kind is shown: a type name and an icon. */
public interface PsiPresentableMetaData {
  String getTypeName();

  Icon getIcon();
}
