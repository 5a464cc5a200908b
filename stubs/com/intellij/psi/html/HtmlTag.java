// Stand-in for the XML plug-in's com.intellij.psi.html.HtmlTag.
package com.intellij.psi.html;

import com.intellij.psi.xml.XmlTag;

/** An HTML tag. */
public interface HtmlTag extends XmlTag {
}
