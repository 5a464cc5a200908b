// Stand-in for the host platform's com.intellij.psi.tree.IStubFileElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

/**
 * The root type of a file that keeps stubs; the version and id key its stored stubs.
 */
public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(Language language) {
    super(language);
  }

  public IStubFileElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public int getStubVersion() {
    return 0;
  }

  public String getExternalId() {
    return getDebugName() + ".file";
  }
}
