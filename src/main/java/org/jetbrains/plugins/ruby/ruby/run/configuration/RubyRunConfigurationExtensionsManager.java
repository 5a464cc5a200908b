/*
 * An application service that collects every RubyRunConfigurationExtension registered under the
 * Ruby extension point. It hands them to the platform's extension manager, typed to Ruby run
 * configurations.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configuration.RunConfigurationExtensionsManager;
import com.intellij.openapi.components.ServiceManager;

public class RubyRunConfigurationExtensionsManager extends RunConfigurationExtensionsManager<AbstractRubyRunConfiguration<?>, RubyRunConfigurationExtension> {

  public RubyRunConfigurationExtensionsManager() {
    super(RubyRunConfigurationExtension.EP_NAME);
  }

  public static RubyRunConfigurationExtensionsManager getInstance() {
    // Looks up the single registered service instance instead of building a new manager.
    return ServiceManager.getService(RubyRunConfigurationExtensionsManager.class);
  }
}
