// Stand-in for the XML plug-in's com.intellij.psi.impl.source.xml.XmlAttributeImpl.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlChildRole;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

/** An XML attribute: a name token and a value element. */
public class XmlAttributeImpl extends XmlElementImpl implements XmlAttribute {
  public XmlAttributeImpl() {
    this(XmlElementType.XML_ATTRIBUTE);
  }

  protected XmlAttributeImpl(IElementType type) {
    super(type);
  }

  @Override
  public String getName() {
    ASTNode name = XmlChildRole.ATTRIBUTE_NAME_FINDER.findChild(this);
    return name == null ? "" : name.getText();
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Renaming attributes is not supported here");
  }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public XmlElement getNameElement() {
    ASTNode name = XmlChildRole.ATTRIBUTE_NAME_FINDER.findChild(this);
    return name != null && name.getPsi() instanceof XmlElement element ? element : null;
  }

  @Override
  public String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  @Override
  public XmlAttributeValue getValueElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlAttributeValue value) return value;
    }
    return null;
  }

  @Override
  public XmlTag getParent() {
    PsiElement parent = super.getParent();
    return parent instanceof XmlTag tag ? tag : null;
  }

  public PsiReference[] getReferences(PsiReferenceService.Hints hints) {
    return PsiReferenceService.getService().getReferences(this, hints).toArray(PsiReference.EMPTY_ARRAY);
  }

  @Override
  public PsiReference[] getReferences() {
    return getReferences(PsiReferenceService.Hints.NO_HINTS);
  }
}
