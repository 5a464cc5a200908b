// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewBuilder.
package com.intellij.ide.structureView;

public class StructureViewBuilder {
}
