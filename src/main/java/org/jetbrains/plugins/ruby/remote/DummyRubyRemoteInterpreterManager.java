package org.jetbrains.plugins.ruby.remote;

import com.google.common.base.Function;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.LocalRubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

final class DummyRubyRemoteInterpreterManager extends RubyRemoteInterpreterManager {

  private static final Logger LOG = Logger.getInstance(DummyRubyRemoteInterpreterManager.class);

  @Override
  public Sdk addRemoteSdk(@Nullable Project project, @NotNull Collection<Sdk> existingSdks, @NotNull SdkType[] sdkTypes) {
    // Callers are expected to check isEnabled first, since this always throws.
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isRemoteSdk(@Nullable String interpreterPath) {
    // Returns false for every path, null included, so callers handle every interpreter as local.
    return false;
  }

  /**
   * No-op. There are no remote gems to copy, whether the call is asynchronous or not.
   */
  @Override
  public void updateGemsCopy(@NotNull Sdk sdk, @Nullable Module module, boolean asynchronous) {
  }

  @Override
  public void updateHelpers(@NotNull Sdk sdk) {
  }

  @Nullable
  @Override
  public RemoteSdkCredentialsProducer<RemoteSdkCredentials> getRemoteSdkCredentialsProducer(@NotNull Function<RemoteCredentials, RemoteSdkCredentials> credentialsTransformer,
                                                                                            @NotNull RemoteConnectionCredentialsWrapper connectionWrapper) {
    // Returning null tells the caller that no remote credentials producer is available.
    return null;
  }

  @NotNull
  @Override
  public RubyRunner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module) {
    // LOG.error reports the unexpected call but does not throw. Execution goes on with a local
    // runner for the given module, which may be null.
    LOG.error("returning local runner for remote sdk (" + data + ")");

    RubyLocalRunner runner = RubyLocalRunner.getRunner(module);

    return runner;
  }

  @NotNull
  @Override
  public RubySdkSystemAccessor getRubySdkSystemAccessor(@NotNull RubyRemoteSdkAdditionalData data) {
    // Logged the same way as in getRunner. The local accessor answers path and OS questions for
    // this machine, not for the remote host.
    LOG.error("returning local ruby sdk system accessor for remote sdk " + data);

    LocalRubySdkSystemAccessor accessor = LocalRubySdkSystemAccessor.getInstance();

    return accessor;
  }
}
