// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpMatcherProvider.
package org.intellij.lang.regexp;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Matches sample text the way the language that hosts a regular expression does. */
public interface RegExpMatcherProvider {
  RegExpMatchResult matches(String regExp, PsiFile regExpFile, PsiElement elementInHost, String sampleText, long timeoutMillis);
}
