/*
 * Maps debugger positions both ways between local source files and the paths the remote Ruby
 * process uses.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyPosition;

public interface SourcePositionConverter {
  @NotNull
  RubyPosition createRemotePosition(@NotNull XSourcePosition localPosition);

  /**
   * Returns null when a remote position has no local counterpart.
   */
  @Nullable
  XSourcePosition createLocalPosition(@NotNull RubyPosition remotePosition);

  @NotNull
  String getRemotePath(@NotNull VirtualFile localFile);
}
