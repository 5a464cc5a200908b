/*
 * Shared Slim element types for composite PSI nodes, plus two XML-named types, each one a single
 * object that tree code compares by identity.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.psi.tree.IElementType;

public interface SlimElementTypes {
  IElementType SLIM_FILTER = new SlimElementType("Slim Filter");
  IElementType SLIM_TAG = new SlimElementType("Slim Tag");
  IElementType SLIM_DOCUMENT = new SlimElementType("Slim Document");
  IElementType SLIM_DOCTYPE = new SlimElementType("Slim Doctype");
  IElementType SLIM_CLASS_OR_ID = new SlimElementType("Slim Doctype");
  IElementType SLIM_ARGUMENT = new SlimElementType("Slim Argument");
  IElementType SLIM_ARGUMENT_VALUE = new SlimElementType("Slim Argument value");
  IElementType SLIM_ATTR_NAME = new SlimElementType("Slim attribute name");

  /**
   * These are new Slim-language types and not the XmlTokenType constants of the same names, so
   * identity checks against the XML ones never match them.
   */
  IElementType XML_END_TAG_START = new SlimElementType("XML_END_TAG_START");
  IElementType XML_TAG_END = new SlimElementType("XML_TAG_END");


}
