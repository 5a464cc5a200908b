// Stand-in for the XML plug-in's com.intellij.psi.impl.source.html.HtmlDocumentImpl.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.xml.XmlElementImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;

/** The document of an HTML file: its first tag is the root tag. */
public class HtmlDocumentImpl extends XmlElementImpl implements XmlDocument {
  public HtmlDocumentImpl() {
    this(XmlElementType.HTML_DOCUMENT);
  }

  protected HtmlDocumentImpl(IElementType type) {
    super(type);
  }

  @Override
  public XmlProlog getProlog() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlProlog prolog) return prolog;
    }
    return null;
  }

  @Override
  public XmlTag getRootTag() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlTag tag) return tag;
    }
    return null;
  }
}
