/*
 * Extension point through which plugins add environment variables for a Ruby run. processRunConfig
 * calls each registered provider in extension-list order, and all of them write into the same map,
 * so a later provider can overwrite a variable set by an earlier one.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class RunEnvironmentProvider {
  public static final ExtensionPointName<RunEnvironmentProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.ruby.run.runEnvironmentProvider");

  public abstract void addEnvironment(Sdk sdk, Module module, Map<String, String> variables);

  public static void processRunConfig(Sdk sdk, Module module, @Nullable Map<String, String> envs) {
    for (RunEnvironmentProvider provider : EP_NAME.getExtensionList()) {
      provider.addEnvironment(sdk, module, envs);
    }
  }
}
