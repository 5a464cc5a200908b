// Stand-in for the host platform's com.intellij.psi.tree.IReparseableElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

/**
 * A lazy node type that can be reparsed in place after an edit, when its new text still parses alone.
 */
public class IReparseableElementType extends ILazyParseableElementType {
  public IReparseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  protected IReparseableElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }

  public boolean isParsable(CharSequence buffer, Language fileLanguage, Project project) {
    return false;
  }
}
