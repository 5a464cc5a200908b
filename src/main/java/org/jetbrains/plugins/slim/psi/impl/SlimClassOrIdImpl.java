/*
 * Composite name element created with the XML name token type. SlimTagImpl.getAttribute reads the
 * attribute's local name when it meets this node type.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.impl.source.xml.XmlElementImpl;
import com.intellij.psi.xml.XmlTokenType;

public final class SlimClassOrIdImpl extends XmlElementImpl {
  public SlimClassOrIdImpl() {
    super(XmlTokenType.XML_NAME);
  }
}
