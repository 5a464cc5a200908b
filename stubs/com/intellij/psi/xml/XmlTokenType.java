// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlTokenType.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

/** The token types of XML and HTML text. */
public interface XmlTokenType {
  IElementType XML_START_TAG_START = XmlTypes.of("XML_START_TAG_START");
  IElementType XML_END_TAG_START = XmlTypes.of("XML_END_TAG_START");
  IElementType XML_TAG_END = XmlTypes.of("XML_TAG_END");
  IElementType XML_EMPTY_ELEMENT_END = XmlTypes.of("XML_EMPTY_ELEMENT_END");
  IElementType XML_NAME = XmlTypes.of("XML_NAME");
  IElementType XML_EQ = XmlTypes.of("XML_EQ");
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = XmlTypes.of("XML_ATTRIBUTE_VALUE_START_DELIMITER");
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = XmlTypes.of("XML_ATTRIBUTE_VALUE_TOKEN");
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = XmlTypes.of("XML_ATTRIBUTE_VALUE_END_DELIMITER");
  IElementType XML_DATA_CHARACTERS = XmlTypes.of("XML_DATA_CHARACTERS");
  IElementType XML_WHITE_SPACE = XmlTypes.of("XML_WHITE_SPACE");
}
