// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewModel.
package com.intellij.ide.structureView;

public class StructureViewModel {
}
