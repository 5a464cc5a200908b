// Stand-in for the host platform's com.intellij.psi.PsiType (Java PSI).
package com.intellij.psi;

/** A Java type, told by its canonical text. */
public abstract class PsiType {
  public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

  public abstract String getCanonicalText();

  /**
   * For java.util.List<java.lang.String> this stub gives String>, the platform List<String>.
   */
  public String getPresentableText() {
    String text = getCanonicalText();
    int dot = text.lastIndexOf('.');
    return dot < 0 ? text : text.substring(dot + 1);
  }

  public abstract boolean isValid();

  @Override
  public String toString() {
    return "PsiType:" + getCanonicalText();
  }
}
