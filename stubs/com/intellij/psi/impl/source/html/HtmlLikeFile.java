// Stand-in for the XML plug-in's com.intellij.psi.impl.source.html.HtmlLikeFile.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.xml.XmlFile;

/** A file whose content reads as HTML. */
public interface HtmlLikeFile extends XmlFile {
}
