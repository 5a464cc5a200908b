// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileEditor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

/** An editor of a file, as a tab shows it. */
public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();

  String getName();

  boolean isValid();

  default VirtualFile getFile() {
    return null;
  }
}
