// Stand-in for the XML plug-in's com.intellij.psi.impl.source.xml.XmlElementImpl.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElement;

/** An XML tree node that is its own PSI. */
public abstract class XmlElementImpl extends CompositePsiElement implements XmlElement {
  protected XmlElementImpl(IElementType type) {
    super(type);
  }

  /** The text of the first child of the type, or null. */
  protected String childText(IElementType type) {
    ASTNode child = findChildByType(type);
    return child == null ? null : child.getText();
  }

  /** The first child of the type that is an XML element, or null. */
  public XmlElement findElementByTokenType(IElementType type) {
    ASTNode child = findChildByType(type);
    return child != null && child.getPsi() instanceof XmlElement element ? element : null;
  }
}
