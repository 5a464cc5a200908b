// Stand-in for the host platform's com.intellij.execution.util.PathMappingsComponent.
package com.intellij.execution.util;

import com.intellij.util.PathMappingSettings;

import javax.swing.JPanel;

/** The field of a run configuration editor where path mappings are set. */
public class PathMappingsComponent extends JPanel {
  private PathMappingSettings myMappingSettings = new PathMappingSettings();

  public PathMappingSettings getMappingSettings() {
    return myMappingSettings;
  }

  public void setMappingSettings(PathMappingSettings mappingSettings) {
    myMappingSettings = mappingSettings == null ? new PathMappingSettings() : mappingSettings;
  }
}
