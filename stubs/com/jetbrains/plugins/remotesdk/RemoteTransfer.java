// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.RemoteTransfer. No remote machine is reached: the stand-in host's remote machine is this one.
package com.jetbrains.plugins.remotesdk;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.util.Consumer;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.apache.commons.vfs2.FileSystemException;

import java.awt.Component;
import java.util.Collection;

/** Moves files between this machine and a remote interpreter's machine. */
public abstract class RemoteTransfer {
  /** Where the helpers go on the remote machine, and whether their version was checked. */
  public interface HelpersTransferConfig {
    String getHelpersPath();

    void createFileTransferConfig(CredentialsDeployable deployable);

    boolean isHelpersVersionChecked();

    void setHelpersVersionChecked(boolean helpersVersionChecked);
  }

  /** A transfer context for a remote interpreter's machine. */
  public static class RemoteSdkExecutionContext extends ExecutionContext {
    public RemoteSdkExecutionContext(ProgressIndicator indicator, RemoteConnection connection, Deployable deployable) {
      super(indicator, connection, deployable);
    }
  }

  private final Project myProject;
  private final Component myComponent;
  private final RemoteSdkCredentials myCredentials;
  private final HelpersTransferConfig myHelpersTransferConfig;
  private boolean myTransferTaskModal = true;

  protected RemoteTransfer(Project project, Component component, RemoteSdkCredentials credentials) {
    myProject = project;
    myComponent = component;
    myCredentials = credentials;
    myHelpersTransferConfig = null;
  }

  protected RemoteTransfer(Project project, Component component, HelpersTransferConfig helpersTransferConfig) {
    myProject = project;
    myComponent = component;
    myCredentials = null;
    myHelpersTransferConfig = helpersTransferConfig;
  }

  public Project getProject() {
    return myProject;
  }

  public Component getComponent() {
    return myComponent;
  }

  public RemoteSdkCredentials getRemoteSdkCredentials() {
    return myCredentials;
  }

  public void setTransferTaskModal(boolean transferTaskModal) {
    myTransferTaskModal = transferTaskModal;
  }

  /** A task that runs the work with a progress indicator, modal or in the background as this transfer's tasks are. */
  protected Task createTask(Project project, String title, boolean cancellable, Consumer<ProgressIndicator> work) {
    if (myTransferTaskModal) {
      return new Task.Modal(project, title, cancellable) {
        @Override
        public void run(ProgressIndicator indicator) {
          work.consume(indicator);
        }
      };
    }
    return new Task.Backgroundable(project, title, cancellable) {
      @Override
      public void run(ProgressIndicator indicator) {
        work.consume(indicator);
      }
    };
  }

  /**
   * Copies the local helper folders that there are to the remote path (their contents merged there), overwriting
   * when asked, over a connection to the remote machine.
   */
  protected void uploadHelpers(boolean overwrite, Collection<String> localPaths, String remotePath, String title)
    throws ExecutionException {
    CredentialsDeployable deployable = new CredentialsDeployable(myCredentials);
    deployable.setId("Helpers " + remotePath);
    if (myHelpersTransferConfig != null) myHelpersTransferConfig.createFileTransferConfig(deployable);
    try {
      RemoteConnection connection = openConnection(title, deployable, null);
      for (String localPath : localPaths) {
        org.apache.commons.vfs2.FileObject source = com.jetbrains.plugins.webDeployment.DeploymentPathUtils.getLocalFile(localPath);
        if (!source.exists()) continue;  // a helpers folder that this build does not have
        org.apache.commons.vfs2.FileObject target = connection.findFile(remotePath);
        if (overwrite || !target.exists()) target.copyFrom(source, org.apache.commons.vfs2.Selectors.SELECT_ALL);
      }
    }
    catch (FileSystemException e) {
      throw new ExecutionException(e);
    }
  }

  /** Opens a connection to the remote machine for the target: the stand-in host's remote machine is this one, its files the local ones. */
  protected RemoteConnection openConnection(String title, Deployable deployable, ProgressIndicator indicator)
    throws FileSystemException {
    return new RemoteConnection("file://");
  }

  protected RemoteSdkExecutionContext getRemoteSdkExecutionContext(ProgressIndicator indicator, RemoteConnection connection,
                                                                   Deployable deployable) {
    return new RemoteSdkExecutionContext(indicator, connection, deployable);
  }
}
