// Stand-in for the host platform's com.intellij.psi.tree.ILightStubFileElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

/**
 * A stub file type whose stubs are built from the light syntax tree.
 */
public class ILightStubFileElementType extends IStubFileElementType {
  public ILightStubFileElementType(Language language) {
    super(language);
  }

  public ILightStubFileElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
