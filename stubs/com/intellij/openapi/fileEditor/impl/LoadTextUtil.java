// Stand-in for the host platform's com.intellij.openapi.fileEditor.impl.LoadTextUtil.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.OutputStream;

public class LoadTextUtil {
  /** Writes the text to the file in the file's charset. */
  public static void write(Project project, VirtualFile file, Object requestor, String text, long newModificationStamp) throws IOException {
    try (OutputStream out = file.getOutputStream(requestor, newModificationStamp, -1)) {
      out.write(text.getBytes(file.getCharset()));
    }
  }

  public static CharSequence loadText(VirtualFile file) {
    try {
      // Line separators stay as read here; the platform converts them to \n.
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      return "";
    }
  }
}
