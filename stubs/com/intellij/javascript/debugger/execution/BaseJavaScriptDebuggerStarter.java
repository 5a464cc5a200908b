// Stand-in for the JavaScript Debugger plug-in: com.intellij.javascript.debugger.execution.BaseJavaScriptDebuggerStarter.
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.List;

/**
 * Starts a browser debugging session alongside a run configuration of type C, with URL mappings
 * from the configuration. No browser runs in the stand-in host, so only the mappings are made.
 */
public abstract class BaseJavaScriptDebuggerStarter<C, D> {
  public abstract boolean isApplicable(RunConfiguration runConfiguration);

  /** The mappings from local folders to URLs under the given one, or null for none. */
  protected abstract List<RemoteUrlMappingBean> createMappings(String url, C runConfiguration, D data, Project project);
}
