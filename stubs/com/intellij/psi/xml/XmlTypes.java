// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlTypes.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

/** Makes the XML element and token types, each named by its debug name. */
final class XmlTypes {
  private XmlTypes() {
  }

  static IElementType of(String debugName) {
    return new IElementType(debugName, XMLLanguage.INSTANCE);
  }
}
