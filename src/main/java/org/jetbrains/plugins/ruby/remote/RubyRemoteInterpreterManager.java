/*
 * Entry point for remote-interpreter support. getInstance returns the application's registered
 * service or, when none is registered, one shared DummyRubyRemoteInterpreterManager. The transfer
 * state lives as user data on each SDK and is read by isDownloading. isRemoteSdk(Sdk) decides by
 * the type of the SDK's additional data, which RubyRemoteInterpreterFactory attaches; the other
 * operations are left to implementations.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.base.Function;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.util.messages.Topic;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * Remote interpreters (over SSH, in Docker, in WSL...): adding them, keeping a local copy of their
 * gems and helpers, and running through them. Without remote support the manager does nothing.
 */
public abstract class RubyRemoteInterpreterManager {
  /** Announces the start and end of copying a remote SDK's gems. */
  public static final Topic<RubyRemoteSdkTransferListener> RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC =
    Topic.create("Ruby remote SDK transfer", RubyRemoteSdkTransferListener.class);
  /** True on an SDK while its gems are being copied. */
  public static final Key<Boolean> RUBY_REMOTE_SDK_TRANSFER_STATE_KEY = Key.create("RUBY_REMOTE_SDK_TRANSFER_STATE");

  /**
   * Fallback used only when no service is registered; it is created the first time it is needed.
   */
  private static RubyRemoteInterpreterManager ourDummy;

  @NotNull
  public static RubyRemoteInterpreterManager getInstance() {
    final RubyRemoteInterpreterManager service = ApplicationManager.getApplication().getService(RubyRemoteInterpreterManager.class);
    if (service != null) return service;
    // The lock keeps concurrent first callers from creating two fallbacks.
    synchronized (RubyRemoteInterpreterManager.class) {
      if (ourDummy == null) ourDummy = new DummyRubyRemoteInterpreterManager();
      return ourDummy;
    }
  }

  /** Whether the SDK's gems are being copied now. */
  public static boolean isDownloading(@NotNull final Sdk sdk) {
    // Missing user data reads as null, which equals no Boolean, so an SDK that was never marked
    // counts as not downloading.
    return Boolean.TRUE.equals(sdk.getUserData(RUBY_REMOTE_SDK_TRANSFER_STATE_KEY));
  }

  /**
   * May return null, so callers must check the result.
   */
  @Nullable
  public abstract Sdk addRemoteSdk(@Nullable Project project, @NotNull Collection<Sdk> existingSdks, @NotNull SdkType[] sdkTypes);

  public abstract boolean isEnabled();

  /**
   * The path overload is left to implementations; the SDK overload below needs no implementation.
   */
  public abstract boolean isRemoteSdk(@Nullable String interpreterPath);

  public boolean isRemoteSdk(@Nullable final Sdk sdk) {
    // A null SDK, or one whose additional data is of another type, is not remote.
    return sdk != null && sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData;
  }

  public abstract void updateGemsCopy(@NotNull Sdk sdk, @Nullable Module module, boolean asynchronous);

  public abstract void updateHelpers(@NotNull Sdk sdk);

  @Nullable
  public abstract RemoteSdkCredentialsProducer<RemoteSdkCredentials> getRemoteSdkCredentialsProducer(
    @NotNull Function<RemoteCredentials, RemoteSdkCredentials> credentialsTransformer,
    @NotNull RemoteConnectionCredentialsWrapper connectionWrapper);

  @NotNull
  public abstract RubyRunner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module);

  @NotNull
  public abstract RubySdkSystemAccessor getRubySdkSystemAccessor(@NotNull RubyRemoteSdkAdditionalData data);
}
