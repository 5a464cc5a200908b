// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.EditorUtil.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.Disposer;

public class EditorUtil {
  /** Disposes the disposable once the editor is released (or at once if it already is). */
  public static void disposeWithEditor(Editor editor, Disposable disposable) {
    if (editor.isDisposed()) {
      Disposer.dispose(disposable);
      return;
    }
    // Polls every 500 ms; the platform disposes at the editor's release.
    Thread watcher = new Thread(() -> {
      while (!editor.isDisposed()) {
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException e) {
          return;
        }
      }
      Disposer.dispose(disposable);
    }, "Dispose with editor");
    watcher.setDaemon(true);
    watcher.start();
  }
}
