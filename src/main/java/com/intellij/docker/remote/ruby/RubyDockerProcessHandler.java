/*
 * Wraps a RemoteProcess in the platform's colored process handler, passing the command line text
 * and the optional charset straight to the superclass.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyDockerProcessHandler extends ColoredRemoteProcessHandler<RemoteProcess> {
  public RubyDockerProcessHandler(@NotNull RemoteProcess process,
                                  String commandLine,
                                  @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
