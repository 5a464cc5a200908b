/*
 * Supplies URL-to-directory mappings for JavaScript debugging of Ruby run configurations.
 * isApplicable accepts only AbstractRubyRunConfiguration instances, and createMappings maps the
 * debugged URL onto the public root of the Rails application found for the configuration's module.
 */
package com.intellij.javascript.debugger.rails;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.debugger.execution.BaseJavaScriptDebuggerStarter;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class RailsJavaScriptDebuggerStarter extends BaseJavaScriptDebuggerStarter<AbstractRubyRunConfiguration, Object> {
  @Override
  public boolean isApplicable(@NotNull RunConfiguration runConfiguration) {
    return runConfiguration instanceof AbstractRubyRunConfiguration;
  }

  @Override
  @Nullable
  protected List<RemoteUrlMappingBean> createMappings(@NotNull String url,
                                                      @NotNull AbstractRubyRunConfiguration runConfiguration,
                                                      @NotNull Object data,
                                                      @NotNull Project project) {
    // When no Rails application is found for the module, app is null, publicRoot stays null and an
    // empty list is returned rather than null.
    RailsApp app = RailsApp.fromModule(runConfiguration.getModule());
    VirtualFile publicRoot = app != null ? app.getPublicRoot() : null;
    List<RemoteUrlMappingBean> mappings = new SmartList<>();
    if (publicRoot != null) {
      // Pairs the local path of the public directory with the given url, so requests under that
      // URL resolve to files under the public root.
      mappings.add(new RemoteUrlMappingBean(publicRoot.getPath(), url));
    }
    return mappings;
  }
}
