// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.JSTokenTypes.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

/** JavaScript tokens. */
public interface JSTokenTypes {
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", Language.ANY);
}
