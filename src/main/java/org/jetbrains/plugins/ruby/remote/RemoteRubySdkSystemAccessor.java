/*
 * Answers path and OS questions for a remote Ruby SDK, using the platform stored in its additional
 * data. Each method derives the host style from isWindows, so separators and file paths follow the
 * remote machine rather than the local one.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.remote.RemoteFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

final class RemoteRubySdkSystemAccessor implements RubySdkSystemAccessor {
  @NotNull
  private final RubyRemoteSdkAdditionalData myData;

  RemoteRubySdkSystemAccessor(@NotNull RubyRemoteSdkAdditionalData data) {
    myData = data;
  }

  @Override
  @NotNull
  public String createPath(@NotNull final String folder, @NotNull final String name) {
    return RemoteFile.createRemoteFile(folder, name, isWindows()).getPath();
  }

  @NotNull
  @Override
  public String getPathSeparator() {
    // This separates entries in a path list. For example, a Windows remote gives "C:\a;C:\b" and
    // any other platform gives "/a:/b".
    return isWindows() ? ";" : ":";
  }

  @Override
  public boolean isWindows() {
    return RubySdkUtil.isWindows(myData.getPlatform());
  }

  @Override
  public boolean isMac() {
    // Always false, so remote Mac hosts get no Mac-specific handling.
    return false;
  }

  @NotNull
  @Override
  public String toSystemDependentName(@NotNull @NonNls String aFileName) {
    // Rewrites separators to the remote host's style. For example, "lib/foo.rb" becomes
    // "lib\foo.rb" when the remote is Windows.
    return FileUtilRt.toSystemDependentName(aFileName, getFileSeparator());
  }

  @Override
  public char getFileSeparator() {
    return isWindows() ? '\\' : '/';
  }
}
