package org.jetbrains.plugins.haml.psi;

import com.intellij.psi.xml.XmlFile;

/**
 * The HAML tree of a HAML file, seen as markup.
 */
public interface HAMLFile extends XmlFile {
}
