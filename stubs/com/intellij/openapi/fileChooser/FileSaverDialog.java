// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileSaverDialog.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

/** Asks where to save a file; null if the person cancels. */
public interface FileSaverDialog {
  VirtualFileWrapper save(VirtualFile baseDir, String filename);
}
