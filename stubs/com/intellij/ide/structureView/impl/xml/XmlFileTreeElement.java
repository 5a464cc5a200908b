// Stand-in for the host platform's com.intellij.ide.structureView.impl.xml.XmlFileTreeElement.
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;
import java.util.Collections;

/** The root node of an XML-like file's structure tree. */
public class XmlFileTreeElement extends PsiTreeElementBase<XmlFile> {
  public XmlFileTreeElement(XmlFile file) {
    super(file);
  }

  /** The file node of a template shows no tag children of its own. */
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // Always empty here; the platform's element lists the file's root tags.
    return Collections.emptyList();
  }

  @Override
  public String getPresentableText() {
    return getElement().getName();
  }
}
