package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A running Ruby console that can run code from an editor: the selection, or the whole file.
 */
public interface RubyCodeExecutor {
  /** Whether this is an IRB (or Rails) console of the module started with the given irb. */
  boolean isIrbConsole(@NotNull Module module, @NotNull String irbExecutable);

  /**
   * Sends the editor's selection, or the whole file, to this console. The console runs it as code
   * of the given module.
   */
  void executeCode(@NotNull Module module, @NotNull Editor editor, @NotNull VirtualFile file) throws IOException;
}
