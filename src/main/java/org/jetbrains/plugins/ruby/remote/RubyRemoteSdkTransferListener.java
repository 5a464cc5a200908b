/*
 * Callback pair telling listeners when a download for a remote SDK starts and finishes.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;

public interface RubyRemoteSdkTransferListener {
  void downloadStarted(@NotNull Sdk sdk);
  void downloadComplete(@NotNull Sdk sdk);
}
