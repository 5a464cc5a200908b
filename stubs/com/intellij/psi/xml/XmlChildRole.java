// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlChildRole.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;

/** Finders of the children that play a role in an XML element, such as an attribute's name. */
public final class XmlChildRole {
  /** Finds a role's child under a node. */
  public interface RoleFinder {
    ASTNode findChild(ASTNode parent);
  }

  /** The name token (XML_NAME) of an attribute. */
  public static final RoleFinder ATTRIBUTE_NAME_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_NAME);

  private XmlChildRole() {
  }
}
