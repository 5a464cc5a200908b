// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewTreeElement.
package com.intellij.ide.structureView;

public interface StructureViewTreeElement {
}
