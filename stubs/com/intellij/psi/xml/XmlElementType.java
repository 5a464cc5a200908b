// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlElementType.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

/** The element types of XML and HTML trees. */
public interface XmlElementType extends XmlTokenType {
  IElementType XML_DOCUMENT = XmlTypes.of("XML_DOCUMENT");
  IElementType HTML_DOCUMENT = XmlTypes.of("HTML_DOCUMENT");
  IElementType XML_PROLOG = XmlTypes.of("XML_PROLOG");
  IElementType XML_DOCTYPE = XmlTypes.of("XML_DOCTYPE");
  IElementType XML_TAG = XmlTypes.of("XML_TAG");
  IElementType HTML_TAG = XmlTypes.of("HTML_TAG");
  IElementType XML_ATTRIBUTE = XmlTypes.of("XML_ATTRIBUTE");
  IElementType XML_ATTRIBUTE_VALUE = XmlTypes.of("XML_ATTRIBUTE_VALUE");
  IElementType XML_TEXT = XmlTypes.of("XML_TEXT");
}
