/*
 * Base type for plugins that extend Ruby run configurations; implementations register under the
 * extension point key declared here.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configuration.RunConfigurationExtensionBase;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class RubyRunConfigurationExtension extends RunConfigurationExtensionBase<AbstractRubyRunConfiguration<?>> {
  protected static final ExtensionPointName<RubyRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.runConfigurationExtension");
}
