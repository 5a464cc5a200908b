/*
 * Root node of the Slim structure view; it reuses the XML file tree element and shows the file's
 * name as its label.
 */
package org.jetbrains.plugins.slim.structureView;

import com.intellij.ide.structureView.impl.xml.XmlFileTreeElement;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.plugins.slim.psi.SlimFile;

public final class SlimFileNode extends XmlFileTreeElement {
    public SlimFileNode(SlimFile psiElement) {
        super(psiElement);
    }

    @Override
    public String getPresentableText() {
        final XmlFile element = (XmlFile) getElement();
        assert element != null;
        // Shows the file name alone, not its path.
        return element.getName();
    }
}
