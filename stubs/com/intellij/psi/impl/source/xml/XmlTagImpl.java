// Stand-in for the XML plug-in's com.intellij.psi.impl.source.xml.XmlTagImpl.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

/** An XML tag: its name is its first name token, its attributes and sub-tags are its children. */
public class XmlTagImpl extends XmlElementImpl implements XmlTag {
  private XmlTagDelegate myDelegate;

  public XmlTagImpl() {
    this(XmlElementType.XML_TAG);
  }

  protected XmlTagImpl(IElementType type) {
    super(type);
  }

  protected XmlTagDelegate createDelegate() {
    return new XmlTagImplDelegate(this);
  }

  private XmlTagDelegate delegate() {
    if (myDelegate == null) myDelegate = createDelegate();
    return myDelegate;
  }

  @Override
  protected void subtreeChanged() {
    super.subtreeChanged();
    if (myDelegate != null) myDelegate.clearCaches();
  }

  @Override
  public String getName() {
    String name = childText(XmlTokenType.XML_NAME);
    if (name == null) name = childText(XmlTokenType.XML_TAG_NAME);
    return name == null ? "" : name;
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Renaming tags is not supported here");
  }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public String getNamespacePrefix() {
    String name = getName();
    int colon = name.indexOf(':');
    return colon < 0 ? "" : name.substring(0, colon);
  }

  @Override
  public XmlAttribute[] getAttributes() {
    List<XmlAttribute> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlAttribute attribute) result.add(attribute);
    }
    return result.toArray(XmlAttribute.EMPTY_ARRAY);
  }

  @Override
  public XmlAttribute getAttribute(String qname) {
    if (qname == null) return null;
    for (XmlAttribute attribute : getAttributes()) {
      String name = attribute.getName();
      if (isCaseSensitive() ? qname.equals(name) : qname.equalsIgnoreCase(name)) return attribute;
    }
    return null;
  }

  @Override
  public String getAttributeValue(String qname) {
    return delegate().getAttributesValueMap().get(qname);
  }

  @Override
  public XmlTag[] getSubTags() {
    List<XmlTag> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlTag tag) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag[] findSubTags(String qname) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (qname.equals(tag.getName())) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag findFirstSubTag(String qname) {
    XmlTag[] tags = findSubTags(qname);
    return tags.length == 0 ? null : tags[0];
  }

  @Override
  public XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag tag ? tag : null;
  }

  /** HTML names are told apart without regard to case. */
  @Override
  public boolean isCaseSensitive() {
    return !(getLanguage() instanceof com.intellij.lang.html.HTMLLanguage);
  }

  /** The default attribute work of a tag. */
  protected static class XmlTagImplDelegate extends XmlTagDelegate {
    protected XmlTagImplDelegate(XmlTag tag) {
      super(tag);
    }
  }
}
