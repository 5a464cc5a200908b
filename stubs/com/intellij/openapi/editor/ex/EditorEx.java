// Stand-in for the host platform's com.intellij.openapi.editor.ex.EditorEx.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorEx extends Editor {
  EditorHighlighter getHighlighter();

  void setHighlighter(EditorHighlighter highlighter);

  VirtualFile getVirtualFile();
}
