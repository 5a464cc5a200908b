// Stand-in for the host platform's com.intellij.ide.structureView.TextEditorBasedStructureViewModel.
package com.intellij.ide.structureView;

public class TextEditorBasedStructureViewModel {
}
