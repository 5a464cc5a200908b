// Stand-in for the XML plug-in's com.intellij.psi.impl.source.xml.XmlDoctypeImpl.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlElementType;

/** A document type declaration; its DTD's address element gives the reference to the DTD. */
public class XmlDoctypeImpl extends XmlElementImpl implements XmlDoctype {
  public XmlDoctypeImpl() {
    this(XmlElementType.XML_DOCTYPE);
  }

  protected XmlDoctypeImpl(IElementType type) {
    super(type);
  }

  @Override
  public String getDtdUri() {
    PsiElement element = getDtdUrlElement();
    return element == null ? null : element.getText();
  }

  @Override
  public PsiElement getDtdUrlElement() {
    return null;
  }

  @Override
  public XmlElement getNameElement() {
    return null;
  }

  protected PsiReference createUrlReference(PsiElement dtdUrlElement) {
    return null;
  }

  @Override
  public PsiReference[] getReferences() {
    PsiElement url = getDtdUrlElement();
    PsiReference reference = url == null ? null : createUrlReference(url);
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }
}
