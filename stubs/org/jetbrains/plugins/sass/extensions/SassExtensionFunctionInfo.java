// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo.
package org.jetbrains.plugins.sass.extensions;

import com.intellij.psi.PsiElement;

/** A function that an extension adds to Sass: its name, arguments, where it is declared. */
public class SassExtensionFunctionInfo {
  private final String myName;
  private final String myArgumentsString;
  private final String myFilePath;
  private final PsiElement myFunctionDeclaration;

  public SassExtensionFunctionInfo(String name, String argumentsString, String filePath, PsiElement functionDeclaration) {
    myName = name;
    myArgumentsString = argumentsString;
    myFilePath = filePath;
    myFunctionDeclaration = functionDeclaration;
  }

  public String getName() {
    return myName;
  }

  public String getFilePath() {
    return myFilePath;
  }

  public PsiElement getFunctionDeclaration() {
    return myFunctionDeclaration;
  }

  /** The function's documentation; none unless a subclass gives it. */
  public String getDocumentation() {
    return null;
  }
}
