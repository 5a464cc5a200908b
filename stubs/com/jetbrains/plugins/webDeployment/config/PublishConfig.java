// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.config.PublishConfig.
package com.jetbrains.plugins.webDeployment.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How files are transferred: what is excluded, what is overwritten or deleted, and the path mappings of each target. */
public class PublishConfig {
  private boolean myStopOnFirstError = true;
  private boolean myCreateEmptyDirectories;
  private boolean myOverwriteAll;
  private boolean myPromptOnLocalOverwrite = true;
  private boolean myDeleteMissingItems;
  private String myExcludeMask = ".svn;.cvs;.idea;.DS_Store;.git;.hg";
  private final Map<String, List<DeploymentPathMapping>> myPathMappings = new HashMap<>();

  public void setStopOnFirstError(boolean stopOnFirstError) {
    myStopOnFirstError = stopOnFirstError;
  }

  public boolean isCreateEmptyDirectories() {
    return myCreateEmptyDirectories;
  }

  public void setCreateEmptyDirectories(boolean createEmptyDirectories) {
    myCreateEmptyDirectories = createEmptyDirectories;
  }

  public boolean isOverwriteAll() {
    return myOverwriteAll;
  }

  public void setOverwriteAll(boolean overwriteAll) {
    myOverwriteAll = overwriteAll;
  }

  public void setPromptOnLocalOverwrite(boolean promptOnLocalOverwrite) {
    myPromptOnLocalOverwrite = promptOnLocalOverwrite;
  }

  public void setDeleteMissingItems(boolean deleteMissingItems) {
    myDeleteMissingItems = deleteMissingItems;
  }

  /** The names (";"-separated, "*" matching any characters) that are never transferred. */
  public String getExcludeMask() {
    return myExcludeMask;
  }

  public void setExcludeMask(String excludeMask) {
    myExcludeMask = excludeMask;
  }

  /** Whether a file or folder name matches the exclude mask. */
  public boolean isExcluded(String name) {
    for (String mask : myExcludeMask.split(";")) {
      if (!mask.isEmpty() && name.matches(mask.replace(".", "\\.").replace("*", ".*").replace("?", "."))) return true;
    }
    return false;
  }

  public List<DeploymentPathMapping> getPathMappings(String deployableId) {
    return myPathMappings.getOrDefault(deployableId, new ArrayList<>());
  }

  public void setPathMappings(String deployableId, List<DeploymentPathMapping> mappings) {
    myPathMappings.put(deployableId, new ArrayList<>(mappings));
  }
}
