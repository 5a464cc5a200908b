// Stand-in for the host platform's com.intellij.ide.structureView.StructureView.
package com.intellij.ide.structureView;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditor;

import javax.swing.JComponent;

/** The view of a file's structure tree. */
public interface StructureView extends Disposable {
  FileEditor getFileEditor();

  boolean navigateToSelectedElement(boolean requestFocus);

  JComponent getComponent();

  void centerSelectedRow();

  void restoreState();

  void storeState();

  StructureViewModel getTreeModel();
}
