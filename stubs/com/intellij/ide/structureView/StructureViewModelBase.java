// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewModelBase.
package com.intellij.ide.structureView;

public class StructureViewModelBase {
}
