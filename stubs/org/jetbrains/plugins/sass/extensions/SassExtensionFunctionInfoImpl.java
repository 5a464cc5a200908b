// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfoImpl.
package org.jetbrains.plugins.sass.extensions;

import com.intellij.psi.PsiElement;

/** A function info with its documentation given as text. */
public class SassExtensionFunctionInfoImpl extends SassExtensionFunctionInfo {
  private final String myDocumentation;

  public SassExtensionFunctionInfoImpl(String name, String argumentsString, String documentation, String filePath,
                                       PsiElement functionDeclaration) {
    super(name, argumentsString, filePath, functionDeclaration);
    myDocumentation = documentation;
  }

  @Override
  public String getDocumentation() {
    return myDocumentation;
  }
}
