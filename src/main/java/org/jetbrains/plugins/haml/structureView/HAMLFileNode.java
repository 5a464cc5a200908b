/*
 * Root structure-view node for a HAML file, labelled with the file name.
 */
package org.jetbrains.plugins.haml.structureView;

import com.intellij.ide.structureView.impl.xml.XmlFileTreeElement;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.plugins.haml.psi.HAMLFile;

public class HAMLFileNode extends XmlFileTreeElement {

  public HAMLFileNode(final HAMLFile baseFile) {
    super(baseFile);
  }

  @Override
  public String getPresentableText() {
    final XmlFile element = (XmlFile)getElement();
    // The node is always built from a HAML file, so the element is expected to be present.
    assert element != null;
    return element.getName();
  }
}
