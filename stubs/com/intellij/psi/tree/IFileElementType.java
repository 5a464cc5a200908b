// Stand-in for the host platform's com.intellij.psi.tree.IFileElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

/**
 * The type of a file's root node.
 */
public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(Language language) {
    this("FILE", language);
  }

  public IFileElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public IFileElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }
}
