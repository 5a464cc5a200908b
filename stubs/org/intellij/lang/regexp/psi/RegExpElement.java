// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpElement.
package org.intellij.lang.regexp.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** An element of a regular expression's tree. */
public interface RegExpElement extends PsiElement {
  Project getProject();

  String getUnescapedText();
}
