// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlChildRole.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

/** Finders of the children of XML nodes by role. */
public final class XmlChildRole {
  private XmlChildRole() {
  }

  /** Finds one child of a node. */
  public interface RoleFinder {
    ASTNode findChild(ASTNode parent);
  }

  private static RoleFinder firstOfType(IElementType type) {
    return parent -> parent.findChildByType(type);
  }

  public static final RoleFinder ATTRIBUTE_NAME_FINDER = firstOfType(XmlTokenType.XML_NAME);
  public static final RoleFinder ATTRIBUTE_VALUE_FINDER = firstOfType(XmlElementType.XML_ATTRIBUTE_VALUE);
  public static final RoleFinder START_TAG_NAME_FINDER = firstOfType(XmlTokenType.XML_NAME);
}
