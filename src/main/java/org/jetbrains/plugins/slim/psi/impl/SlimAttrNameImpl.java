/*
 * Composite PSI element for a Slim attribute name, created with the standard XML name token type.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.impl.source.xml.XmlElementImpl;
import com.intellij.psi.xml.XmlTokenType;

public final class SlimAttrNameImpl extends XmlElementImpl {
  public SlimAttrNameImpl() {
    super(XmlTokenType.XML_NAME);
  }
}
