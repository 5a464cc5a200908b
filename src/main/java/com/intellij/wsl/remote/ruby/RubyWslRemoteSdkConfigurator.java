/*
 * Connects WSL to the Ruby remote SDK machinery: it claims only remote SDK data whose connection
 * type is the WSL credentials type, builds RubyWSLRunner instances for running commands and
 * RubyWSLRemoteTransfer instances for moving files, and marks WSL SDKs as available for new
 * projects after they are initialized. Configuration failures surface as IllegalArgumentException
 * when building a runner and as ExecutionException when building a transfer.
 */
package com.intellij.wsl.remote.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.wsl.WSLCredentialsType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkConfigurator;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransfer;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurationException;

public class RubyWslRemoteSdkConfigurator extends RubyRemoteSdkConfigurator {
  @Override
  public boolean supports(@NotNull SdkAdditionalData sdkAdditionalData) {
    // Compared by identity against the single WSLCredentialsType instance; data of any other class
    // or connection type is rejected.
    return sdkAdditionalData instanceof RubyRemoteSdkAdditionalData
           && ((RubyRemoteSdkAdditionalData)sdkAdditionalData).getRemoteConnectionType() == WSLCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData data, @Nullable Module module) {
    // Non-remote data is rejected before the cast, so the cast below cannot fail.
    if (!(data instanceof RubyRemoteSdkAdditionalData)) {
      throw new IllegalArgumentException("Got non-remote sdk data: " + data);
    }
    return RubyWSLRunner.getRunner((RubyRemoteSdkAdditionalData)data, module);
  }

  @Override
  public RubyRemoteSdkTransfer buildRemoteTransfer(@Nullable Project project, @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData)
    throws ExecutionException, InterruptedException {
    try {
      return new RubyWSLRemoteTransfer(project, sdkAdditionalData);
    }
    catch (ConfigurationException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public void initSdk(@NotNull Sdk sdk) throws RubySdkConfigurationException {
    super.initSdk(sdk);
    SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
    // The flag is set only after the superclass has finished initializing, and only for remote
    // data; SDKs with any other data are left unchanged.
    if (sdkAdditionalData instanceof RubyRemoteSdkAdditionalData) {
      ((RubyRemoteSdkAdditionalData)sdkAdditionalData).setAvailableForNewProjects(true);
    }
  }
}
