/*
 * Carries the path mappings for Docker volumes as Ruby runner execution data; the value is null
 * until setVolumes is called.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.util.PathMappingSettings;

import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionData;

public class RubyDockerExecutionParameters implements RubyRunnerExecutionData {
  private PathMappingSettings myVolumes;

  public PathMappingSettings getVolumes() {
    return myVolumes;
  }

  public void setVolumes(PathMappingSettings volumes) {
    myVolumes = volumes;
  }
}
