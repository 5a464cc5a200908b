/*
 * A single shared starter that offers rbspy for run configurations. It accepts every project, but
 * a run profile only when it is a Ruby run configuration whose SDK is both an MRI SDK and local.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.profiler.api.configurations.ProfilerStarter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RbSpyProfilerStarter implements ProfilerStarter {
  @NotNull
  public static final RbSpyProfilerStarter RB_SPY_STARTER = new RbSpyProfilerStarter();

  private RbSpyProfilerStarter() {
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    return true;
  }

  @Override
  public boolean canRun(@NotNull RunProfile profile) {
    if (!(profile instanceof AbstractRubyRunConfiguration)) return false;

    AbstractRubyRunConfiguration rubyRunConfiguration = (AbstractRubyRunConfiguration) profile;
    Sdk sdk = rubyRunConfiguration.getSdk();
    // Because && short-circuits, isLocalSdk is asked only after the SDK has been confirmed to be
    // an MRI SDK.
    return RubySdkUtil.isMRISdk(sdk) && sdk.getSdkType().isLocalSdk(sdk);
  }
}
