/*
 * Registers the Ruby SDK settings page: the provider keeps the project it was built with and
 * returns a new RubyActiveModuleSdkConfigurable on each call.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.project.Project;

public class RubyIdeSdkConfigurableProvider extends ConfigurableProvider {

  private final Project myProject;

  public RubyIdeSdkConfigurableProvider(Project project) {
    myProject = project;
  }

  public Configurable createConfigurable() {
    return new RubyActiveModuleSdkConfigurable(myProject);
  }
}
