/*
 * HTML document element for Slim. Its prolog is the first XML doctype element found, but only if
 * that element implements XmlProlog. Its root tag is the first Slim tag element found.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.impl.source.html.HtmlDocumentImpl;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.psi.SlimElementTypes;

public final class SlimDocumentImpl extends HtmlDocumentImpl {
  @Nullable
  public XmlProlog getProlog(){
    XmlElement element = findElementByTokenType(XmlElementType.XML_DOCTYPE);
    // A doctype element that is not an XmlProlog gives null, the same result as when there is no
    // doctype.
    return element instanceof XmlProlog ? (XmlProlog)element : null;
  }

  public XmlTag getRootTag() {
    return (XmlTag)findElementByTokenType(SlimElementTypes.SLIM_TAG);
  }
}
