// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.Consumer;

/**
 * Shows the path mappings of the remote interpreter picked, through the presentation methods its
 * owner gives, and lets them be edited.
 */
public abstract class RemoteMappingsHolder {
  private final Project myProject;
  private final String myLanguageId;
  private final Consumer<String> myErrorConsumer;
  private String myServerId;
  private RemoteSdkAdditionalData<?> myData;

  protected RemoteMappingsHolder(Project project, String languageId, Consumer<String> errorConsumer) {
    myProject = project;
    myLanguageId = languageId;
    myErrorConsumer = errorConsumer;
  }

  protected abstract void setToolTipText(String toolTipText);

  protected abstract void updatePresentation(String text);

  protected abstract String getPresentation();

  protected abstract void setVisible(boolean visible);

  protected abstract void setEnabled(boolean enabled);

  public Project getProject() {
    return myProject;
  }

  public String getServerId() {
    return myServerId;
  }

  public RemoteSdkAdditionalData<?> getData() {
    return myData;
  }

  /** Shows the mappings of the interpreter with the given id and data. */
  public void updateServerId(String serverId, RemoteSdkAdditionalData<?> data) {
    myServerId = serverId;
    myData = data;
    updatePresentation(serverId);
    setToolTipText(serverId);
    setVisible(true);
    setEnabled(serverId != null);
  }

  /** Shows no interpreter: the text and tooltip given, disabled. */
  public void clearAndShowDisabled(String text, String toolTipText) {
    myServerId = null;
    myData = null;
    updatePresentation(text);
    setToolTipText(toolTipText);
    setEnabled(false);
  }

  /** Edits the mappings of the interpreter shown. The stand-in host has no mapping editor, and says so. */
  public void editPathMappings() {
    if (myServerId == null) return;
    myErrorConsumer.consume("The stand-in host has no path mapping editor for " + myServerId);
  }
}
