/*
 * Contract for moving a remote Ruby SDK's files to the local machine: implementations refresh the
 * SDK's local gem copy, with extra path mappings and progress reporting, and may upload helper
 * files.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RubyRemoteSdkTransfer {
  /**
   * The extra mappings come in customMapping; a remote failure or thread interruption is thrown to
   * the caller.
   */
  void updateLocalGemsCopy(@NotNull Sdk sdk,
                           @NotNull List<PathMappingSettings.PathMapping> customMapping,
                           @NotNull ProgressIndicator indicator) throws RemoteSdkException, InterruptedException;

  default void uploadHelpers() throws ExecutionException {
    // do nothing by default
  }
}
