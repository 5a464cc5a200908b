/*
 * Implements remote Ruby interpreter support: it creates a remote SDK through a dialog, uploads
 * helper scripts, and keeps a local copy of the remote gems in sync. Gem copying runs either
 * synchronously under a fresh indicator, or as an update on a merging queue keyed by the SDK, so
 * repeated requests for one SDK inside the queue window collapse into one run. Each copy is
 * bracketed by start/complete messages and an SDK user-data flag. It asks the remote transfer to
 * download the chosen path mappings, then refreshes those local directories and the gem list.
 * Runners and transfers come from the configurator attached to the SDK's additional data.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.util.Alarm;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurator;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

public final class RubyRemoteInterpreterManagerImpl extends RubyRemoteInterpreterManager {
  private static final Logger LOG = Logger.getInstance(RubyRemoteInterpreterManagerImpl.class);

  /**
   * Merges updates over a 500 ms window and runs them on a pooled thread, with the application as
   * parent; updates queued with an equal identity object inside the window are merged, so only one
   * of them runs.
   */
  private final MergingUpdateQueue myTaskQueue = new MergingUpdateQueue("Updating remote sdk", 500, true, null,
                                                                        ApplicationManager.getApplication(), null,
                                                                        Alarm.ThreadToUse.POOLED_THREAD);

  private RubyRemoteInterpreterManagerImpl() {
  }

  @Nullable
  @Override
  public Sdk addRemoteSdk(@Nullable Project project, @NotNull Collection<Sdk> existingSdks, @NotNull SdkType[] sdkTypes) {
    RubyCreateRemoteInterpreterDialog dialog = new RubyCreateRemoteInterpreterDialog(project, existingSdks, sdkTypes);
    // Null means the dialog was cancelled.
    return dialog.showAndGet() ? dialog.getSdk() : null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isRemoteSdk(@Nullable String interpreterPath) {
    return RemoteSdkCredentialsHolder.isRemoteSdk(interpreterPath);
  }

  /**
   * The write action is scheduled with invokeLater, so the directories may not exist yet when this
   * returns. An IOException for one root is swallowed so that the remaining roots are still
   * created.
   */
  private static void prepareSdkRoots(@NotNull final RubyRemoteSdkAdditionalData data) {
    ApplicationManager.getApplication().invokeLater(() -> ApplicationManager.getApplication().runWriteAction(() -> {
      final PathMappingSettings mappingSettings = data.getPathMappings();
      for (final PathMappingSettings.PathMapping pm : mappingSettings.getPathMappings()) {
        try {
          VfsUtil.createDirectories(pm.getLocalRoot());
        }
        catch (final IOException ignored) {
        }
      }
    }));
  }

  @Override
  public void updateGemsCopy(@NotNull final Sdk sdk, @Nullable final Module module, final boolean asynchronous) {
    // Local SDKs have no remote gems to copy, so the call does nothing for them.
    if (!isRemoteSdk(sdk)) return;

    final RubySdkAdditionalData data = RubySdkAdditionalData.notNullFrom(sdk);
    // If assertions are disabled, a non-remote data object fails on the cast below with
    // ClassCastException instead.
    assert (data instanceof RubyRemoteSdkAdditionalData);
    final RubyRemoteSdkAdditionalData remoteData = (RubyRemoteSdkAdditionalData)data;
    prepareSdkRoots(remoteData);

    final String progressTitle = RBundle.message("downloading.gems.title");
    // The synchronous path blocks the calling thread and uses an indicator with no visible UI,
    // only text.
    if (!asynchronous) {
      final ProgressIndicator indicator = new ProgressIndicatorBase();
      indicator.setText(progressTitle);
      ProgressManager.getInstance().executeProcessUnderProgress(() -> doUpdateGemsCopy(sdk, remoteData, module, indicator), indicator);
    }
    else {
      // The SDK is the update's identity, so queued requests for the same SDK merge while requests
      // for different SDKs each run.
      myTaskQueue.queue(new Update(sdk) {
        @Override
        public void run() {
          final Ref<BackgroundableProcessIndicator> indicatorRef = new Ref<>();
          // The indicator is created on the event thread while the pooled queue thread waits for
          // it. ModalityState.any() lets this happen even while a modal dialog is open, which
          // keeps the queue from stalling.
          ApplicationManager.getApplication().invokeAndWait(
            () -> indicatorRef.set(
              new BackgroundableProcessIndicator(null, progressTitle, PerformInBackgroundOption.ALWAYS_BACKGROUND, "Cancel", null, true)),
            ModalityState.any());
          // runProcess binds the indicator to this thread, so pressing its Cancel button surfaces
          // as ProcessCanceledException inside the copy.
          ProgressManager.getInstance()
            .runProcess(() -> doUpdateGemsCopy(sdk, remoteData, module, indicatorRef.get()), indicatorRef.get());
        }
      });
    }
  }


  @Override
  public void updateHelpers(@NotNull final Sdk sdk) {
    if (!isRemoteSdk(sdk)) return;

    final RubySdkAdditionalData data = RubySdkAdditionalData.notNullFrom(sdk);
    assert (data instanceof RubyRemoteSdkAdditionalData);
    RubyRemoteSdkAdditionalData remoteData = (RubyRemoteSdkAdditionalData)data;

    // Both failure kinds are only logged, so callers never learn whether the upload succeeded.
    try {
      LOG.info("Uploading helpers for " + sdk + " at " + Thread.currentThread());
      final RubyRemoteSdkTransfer transfer = getRemoteTransfer(null, remoteData);
      transfer.uploadHelpers();
      LOG.info("Helpers uploaded for " + sdk + " at " + Thread.currentThread());
    }
    catch (InterruptedException e) {
      LOG.error(e);
    }
    catch (ExecutionException e) {
      LOG.warn(e);
    }
  }

  @NotNull
  @Override
  public RemoteSdkCredentialsProducer<RemoteSdkCredentials> getRemoteSdkCredentialsProducer(@NotNull final Function<RemoteCredentials, RemoteSdkCredentials> credentialsTransformer,
                                                                                            @NotNull final RemoteConnectionCredentialsWrapper connectionWrapper) {
    // Credential caching for Vagrant follows this registry flag, which defaults to on when unset.
    return new RemoteSdkCredentialsProducerImpl(credentialsTransformer, connectionWrapper,
                                                Registry.is("rubymine.use.vagrant.credential.cache", true));
  }

  @NotNull
  @Override
  public RubyRunner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module) {
    return RubySdkConfigurator.from(data).buildRunner(data, module);
  }

  @NotNull
  public RubyRemoteSdkTransfer getRemoteTransfer(@Nullable final Project project,
                                                 @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData)
    throws ExecutionException, InterruptedException {
    @NotNull final RubySdkConfigurator configurator = RubySdkConfigurator.from(sdkAdditionalData);
    // Only a remote configurator can build a transfer; with assertions off, a wrong type fails on
    // the cast instead.
    assert configurator instanceof RubyRemoteSdkConfigurator: "Got " + configurator + " instead of remote configurator ";
    return ((RubyRemoteSdkConfigurator)configurator).buildRemoteTransfer(project, sdkAdditionalData);
  }

  @NotNull
  @Override
  public RubySdkSystemAccessor getRubySdkSystemAccessor(@NotNull RubyRemoteSdkAdditionalData data) {
    return new RemoteRubySdkSystemAccessor(data);
  }

  private void doUpdateGemsCopy(@NotNull final Sdk sdk,
                                @NotNull final RubyRemoteSdkAdditionalData remoteData,
                                @Nullable Module module,
                                @NotNull final ProgressIndicator indicator) {

    LOG.info("Updating gems for " + sdk);

    // The flag and messages are paired: the finally block clears the flag and publishes
    // downloadComplete on every outcome, including cancellation and errors, so listeners always
    // see a start and an end.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC).downloadStarted(sdk);
    sdk.putUserData(RUBY_REMOTE_SDK_TRANSFER_STATE_KEY, true);
    try {
      final List<PathMappingSettings.PathMapping> mappingsToCopy = getMappingsToCopy(remoteData, module);
      getRemoteTransfer(null, remoteData).updateLocalGemsCopy(sdk, mappingsToCopy, indicator);
      LOG.info("Gems for " + sdk + " updated");
      refreshLocalCacheFileSystem(sdk, indicator, mappingsToCopy);
    }
    catch (InterruptedException ignore) {
    }
    catch (ProcessCanceledException e) {
      LOG.warn("Gems copying has been canceled");
    }
    catch (Exception e) {
      LOG.error("Can't copy gems", e);
    }
    finally {
      sdk.putUserData(RUBY_REMOTE_SDK_TRANSFER_STATE_KEY, false);
      ApplicationManager.getApplication().getMessageBus().syncPublisher(RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC).downloadComplete(sdk);
    }
  }

  /**
   * Roots are gathered into a set, so duplicate local roots are refreshed once, and null mappings
   * or empty local roots are skipped. For example, mappings to /a, /a and "" give one root. The
   * refresh runs synchronously and recursively on the event thread, with the indicator's modality.
   * The gem list is refreshed after it, inline in unit-test mode so tests see the result at once,
   * and otherwise on a pooled thread.
   */
  private static void refreshLocalCacheFileSystem(@NotNull final Sdk sdk,
                                                  @NotNull final ProgressIndicator indicator,
                                                  @NotNull final List<PathMappingSettings.PathMapping> mappingsToCopy) {
    final Set<File> filesToRefresh = new HashSet<>();
    for (PathMappingSettings.PathMapping pathMapping : mappingsToCopy) {
      if (pathMapping == null) continue;
      final String localRoot = pathMapping.getLocalRoot();
      if (StringUtil.isEmpty(localRoot)) continue;
      filesToRefresh.add(new File(localRoot));
    }

    LOG.info("Starting roots refresh for " + sdk + " (" + filesToRefresh.size() + " roots)");
    final Application application = ApplicationManager.getApplication();
    application.invokeLater(
      () -> {
        LocalFileSystem.getInstance().refreshIoFiles(filesToRefresh, false, true, null);
        LOG.info("Roots refreshed for " + sdk + " (" + filesToRefresh.size() + " roots); Refreshing gems;");

        if (application.isUnitTestMode()) {
          GemManager.getInstance().refresh(sdk);
        } else {
          application.executeOnPooledThread(() -> GemManager.getInstance().refresh(sdk));
        }
      }, indicator.getModalityState()
    );
  }

  /**
   * Without a module, only the SDK's gem mappings are copied. When the module has a Bundler lock
   * file that its runner mappings can translate, a mapping from the local lock file to its remote
   * path is added to a new list. For example, gem mappings [A, B] become [A, B, lock]. The list
   * returned by the gem mappings is never modified here.
   */
  private static List<PathMappingSettings.PathMapping> getMappingsToCopy(@NotNull final RubyRemoteSdkAdditionalData remoteData,
                                                                         @Nullable Module module) {
    final List<PathMappingSettings.PathMapping> gemMappings = remoteData.getGemsMappings().getPathMappings();
    if (module == null) {
      return gemMappings;
    }

    final String lockFilePath = BundlerUtil.getLockFilePath(module);
    final PathMappingSettings projectMappings = remoteData.getRunnerMappings(module);
    if (lockFilePath != null && projectMappings.canReplaceLocal(lockFilePath)) {
      final List<PathMappingSettings.PathMapping> mappings = Lists.newArrayList(gemMappings);
      mappings.add(
        new PathMappingSettings.PathMapping(lockFilePath, projectMappings.convertToRemote(lockFilePath))
      );
      return mappings;
    }

    return gemMappings;
  }
}
