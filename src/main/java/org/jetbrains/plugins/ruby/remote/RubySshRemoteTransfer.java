/*
 * Sends Ruby helper scripts from the local machine to a remote SSH host and brings remote gem
 * directories back into local copies. Helpers go up by rsync when RSyncUtil allows it, otherwise
 * through the inherited uploadHelpers overload. The remote target is the credentials' helpers path
 * with "/rb" appended. Gems come down by rsync or, otherwise, over an opened deployment
 * connection: the local roots are scanned into transfer operations, which are run one by one with
 * disposal and cancellation checks. Copy failures surface as RemoteSdkException, or as a login
 * dialog when the connection layer throws FileSystemException.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkProperties;
import com.intellij.ssh.RSyncUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RubySshRemoteTransfer extends RemoteTransfer implements RubyRemoteSdkTransfer {

  private static final Logger LOG = Logger.getInstance(RubySshRemoteTransfer.class);
  /**
   * Maps a base path to its "rb" subfolder, so "/opt/helpers" becomes "/opt/helpers/rb"; a null or
   * empty input yields null rather than "/rb".
   */
  private static final Function<String, String> APPEND_RB_FOLDER =
    input -> {
      if (StringUtil.isEmpty(input)) return null;
      else return input + "/rb";
    };

  /**
   * Builds a deployment mapping whose deploy path is the remote root and whose local path is the
   * local root; createCopyGemContext applies it through Lists.transform, so conversion happens
   * when the list is read.
   */
  private static final Function<PathMappingSettings.PathMapping, DeploymentPathMapping> PATH_MAPPING_TO_DEPLOYMENT_MAPPING =
    pathMapping -> {
      assert pathMapping != null;
      DeploymentPathMapping mapping = new DeploymentPathMapping();
      mapping.setDeployPath(pathMapping.getRemoteRoot());
      mapping.setLocalPath(pathMapping.getLocalRoot());
      return mapping;
    };

  /**
   * The assertion accepts a null project but rejects the default project.
   */
  public RubySshRemoteTransfer(@Nullable Project project, @NotNull RemoteSdkCredentials data) {
    super(project, null, data);
    LOG.assertTrue(project == null || !project.isDefault(), "Must not use a default project for remote transfer");
  }

  /**
   * Null when the credentials carry an empty helpers path.
   */
  private static String getRemoteHelpersPath(@NotNull RemoteSdkProperties data) {
    return APPEND_RB_FOLDER.apply(data.getHelpersPath());
  }

  /**
   * Collections2.transform returns a live view, so each iteration re-reads
   * RubyUtil.getScriptBasePaths() and reapplies APPEND_RB_FOLDER; an empty base path shows up as a
   * null element.
   */
  public static Collection<String> getHelpersPaths() {
    return Collections2.transform(RubyUtil.getScriptBasePaths(), APPEND_RB_FOLDER);
  }

  /**
   * Every local helper path is mapped to the same single remote folder, so with two local bases
   * both entries point at, say, "/home/u/helpers/rb".
   */
  @NotNull
  public static PathMappingSettings getHelpersMappings(@NotNull RemoteSdkProperties data) {
    String remotePath = getRemoteHelpersPath(data);

    final PathMappingSettings mappingSettings = new PathMappingSettings();
    for (String localPath : getHelpersPaths()) {
      mappingSettings.addMapping(localPath, remotePath);
    }

    return mappingSettings;
  }

  @Override
  public void uploadHelpers() throws ExecutionException {
    LOG.info("Uploading helpers");

    // rsync is chosen whenever RSyncUtil reports it usable; the fallback uploads all helper paths
    // in one inherited call.
    if (RSyncUtil.canUseRSync()) {
      uploadHelpersWithRSync();
    }
    else {
      uploadHelpers(true, getHelpersPaths(), getRemoteHelpersPath(getRemoteSdkCredentials()), RBundle.message("upload.helpers"));
    }

    LOG.info("Helpers uploaded");
  }

  private void uploadHelpersWithRSync() throws ExecutionException {
    // The task body cannot throw the checked exception, so it is parked in this Ref; the catch
    // sits outside the loop, so the first failing helper path stops the remaining uploads.
    Ref<ExecutionException> error = new Ref<>();

    final Task process = createTask(getProject(), RBundle.message("upload.helpers"), true, indicator -> {
      final RemoteSdkCredentials credentials = getRemoteSdkCredentials();

      try {
        for (String localHelperPath : getHelpersPaths()) {
          RSyncUtil.uploadWithRSync(localHelperPath, getRemoteHelpersPath(credentials), credentials, indicator);
        }
      }
      catch (ExecutionException e) {
        error.set(e);
      }
    });

    // With no current progress indicator the task is started through ProgressManager via
    // invokeAndWaitIfNeeded; with one, it runs directly on the calling thread under that
    // indicator.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded((Runnable)() -> ProgressManager.getInstance().run(process));
    }
    else {
      process.run(ProgressManager.getInstance().getProgressIndicator());
    }

    // The stored failure is rethrown to the caller once the task call returns.
    if (!error.isNull()) throw error.get();
  }

  @Override
  public void updateLocalGemsCopy(@NotNull final Sdk sdk, @NotNull final List<PathMappingSettings.PathMapping> pathMappings,
                                  @NotNull ProgressIndicator indicator) throws RemoteSdkException {
    LOG.info("Updating gems' local copy");

    // The id is derived from the deployable's own toString, and createCopyGemContext keys its path
    // mappings by this id.
    final CredentialsDeployable deployable = new CredentialsDeployable(getRemoteSdkCredentials());
    deployable.setId("Download Dir" + deployable.toString());
    try {
      final RemoteSdkExecutionContext context = createCopyGemContext(indicator, deployable, indicator.getText(), pathMappings);
      try {
        // rsync downloads straight from the mappings; the fallback copies into the absolute local
        // roots of the same mappings.
        if (RSyncUtil.canUseRSync()) {
          RSyncUtil.download(pathMappings, getRemoteSdkCredentials(), context.getProgressIndicator());
        }
        else {
          copyLocations(sdk, context, convertMappingsToLocation(pathMappings));
        }
      }
      catch (ExecutionException e) {
        // Only ExecutionException from rsync is wrapped here; FileSystemException from
        // copyLocations falls through to the outer catch.
        throw new RemoteSdkException("Can't copy gems", e);
      }
    }
    catch (FileSystemException e) {
      // Connection or copy failures of this kind are logged and turned into a login prompt, and
      // the method then returns normally instead of throwing.
      LOG.warn(e);
      PublishUtils.showLoginDialogAfterAuthFail(e, deployable);
    }
  }

  @NotNull
  private static List<String> convertMappingsToLocation(@NotNull List<PathMappingSettings.PathMapping> pathMappings) {
    List<String> locations = Lists.newArrayList();
    for (PathMappingSettings.PathMapping pathMapping : pathMappings) {
      locations.add(new File(pathMapping.getLocalRoot()).getAbsolutePath());
    }
    return locations;
  }

  private RemoteSdkExecutionContext createCopyGemContext(@NotNull final ProgressIndicator indicator,
                                                         @NotNull final Deployable deployable,
                                                         @NotNull final String title,
                                                         @NotNull final List<PathMappingSettings.PathMapping> pathMappings)
    throws FileSystemException {
    // A connection is opened only for the non-rsync path; with rsync the context gets a null
    // connection.
    final RemoteConnection connection =
      RSyncUtil.canUseRSync() ? null : openConnection(title, deployable, indicator);
    final RemoteSdkExecutionContext context = getRemoteSdkExecutionContext(indicator, connection, deployable);
    context.setServerSideModification(false);
    context.setPromptForOverwrite(true);
    // The copy continues past failed items, creates empty directories and deletes missing items;
    // the exclude mask edit below turns, for example, "*.tmp;.git;.svn" into "*.tmp;.svn", while a
    // mask of exactly ".git" is left as is.
    final PublishConfig publishConfig = context.getConfig();
    publishConfig.setStopOnFirstError(false);
    publishConfig.setCreateEmptyDirectories(true);
    publishConfig.setOverwriteAll(false);
    publishConfig.setPromptOnLocalOverwrite(false);
    publishConfig.setDeleteMissingItems(true);
    publishConfig.setPathMappings(deployable.getId(), Lists.transform(pathMappings, PATH_MAPPING_TO_DEPLOYMENT_MAPPING));
    // keep .git directories in the copied gems
    publishConfig.setExcludeMask(publishConfig.getExcludeMask().replace(".git;", "").replace(";.git", ""));
    return context;
  }

  /**
   * Being static and synchronized, it locks on the class, so at most one copy runs at a time
   * across all instances; disposal of the SDK is checked before scanning and before every
   * operation.
   */
  private synchronized static void copyLocations(@NotNull final Sdk sdk,
                                                 @NotNull final RemoteSdkExecutionContext context,
                                                 @NotNull final List<String> locations) throws FileSystemException {

    RubySdkUtil.checkIfRubySdkDisposed(sdk);
    final TransferTask.ListBased.ResultWithErrors resultWithErrors = scanFiles(context, locations);
    for (TransferOperation operation : Lists.newArrayList(resultWithErrors.operations)) {
      RubySdkUtil.checkIfRubySdkDisposed(sdk);
      context.getProgressIndicator().checkCanceled();
      context.getProgressIndicator().setText(operation.getProgressText(context));
      try {
        operation.execute(context);
      }
      catch (FileSystemException e) {
        // Permission-denied failures skip just that operation; any other FileSystemException
        // aborts the remaining operations.
        if (isPermissionDenied(e)) {
          LOG.warn("Permission denied", e);
          continue;
        }
        throw e;
      }
    }
  }

  /**
   * Matches only one exact nesting: a FileSystemException caused by a FileSystemException caused
   * by an SftpException with the permission-denied id; any other chain returns false.
   */
  private static boolean isPermissionDenied(@NotNull FileSystemException e) {
    return e.getCause() instanceof FileSystemException && e.getCause().getCause() instanceof SftpException &&
           ((SftpException)e.getCause().getCause()).id == ChannelSftp.SSH_FX_PERMISSION_DENIED;
  }

  /**
   * Each root is turned into a local file and processIncoming appends its operations to one shared
   * list, while the errors and exclusions from all roots are merged; copyLocations uses only the
   * operations.
   */
  @NotNull
  private static TransferTask.ListBased.ResultWithErrors scanFiles(@NotNull final ExecutionContext context,
                                                                   @NotNull final Collection<String> roots) throws FileSystemException {
    List<TransferOperation> result = Lists.newArrayList();
    DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
    for (String root : roots) {
      DeploymentPathUtils.ErrorsAndExclusions e =
        DeploymentPathUtils.processIncoming(DeploymentPathUtils.getLocalFile(root), context, result);
      errors.addAll(e);
    }

    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }
}
