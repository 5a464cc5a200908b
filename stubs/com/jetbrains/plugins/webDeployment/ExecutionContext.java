// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.ExecutionContext.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

/** What a transfer runs with: its target and connection, its settings and its progress. */
public class ExecutionContext {
  private final ProgressIndicator myProgressIndicator;
  private final RemoteConnection myConnection;
  private final Deployable myDeployable;
  private final PublishConfig myConfig = new PublishConfig();
  private boolean myServerSideModification = true;
  private boolean myPromptForOverwrite;

  public ExecutionContext(ProgressIndicator progressIndicator, RemoteConnection connection, Deployable deployable) {
    myProgressIndicator = progressIndicator;
    myConnection = connection;
    myDeployable = deployable;
  }

  public ProgressIndicator getProgressIndicator() {
    return myProgressIndicator;
  }

  public RemoteConnection getConnection() {
    return myConnection;
  }

  public Deployable getDeployable() {
    return myDeployable;
  }

  public PublishConfig getConfig() {
    return myConfig;
  }

  public void setServerSideModification(boolean serverSideModification) {
    myServerSideModification = serverSideModification;
  }

  public void setPromptForOverwrite(boolean promptForOverwrite) {
    myPromptForOverwrite = promptForOverwrite;
  }
}
