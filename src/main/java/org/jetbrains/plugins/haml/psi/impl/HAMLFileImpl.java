package org.jetbrains.plugins.haml.psi.impl;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;

import org.jetbrains.plugins.haml.psi.HAMLElementTypes;
import org.jetbrains.plugins.haml.psi.HAMLFile;

/**
 * The HAML tree of a HAML file.
 */
public class HAMLFileImpl extends XmlFileImpl implements HAMLFile {
  public HAMLFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, HAMLElementTypes.HAML_FILE);
  }
}
