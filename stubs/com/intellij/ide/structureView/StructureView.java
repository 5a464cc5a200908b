// Stand-in for the host platform's com.intellij.ide.structureView.StructureView.
package com.intellij.ide.structureView;

public class StructureView {
}
