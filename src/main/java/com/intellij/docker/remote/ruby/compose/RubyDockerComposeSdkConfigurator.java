/*
 * Plugs docker-compose based Ruby SDKs into the generic Docker SDK configurator. supports decides
 * whether an SDK's additional data carries docker-compose credentials. For such data the
 * configurator builds a RubyDockerComposeRunner for execution and a
 * RubyDockerComposeRemoteTransfer from compose connection data. It also adds a fix that rebuilds
 * and restarts the compose services to the inherited bundle-install quick fixes.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.ruby.RubyDockerBaseSdkConfigurator;
import com.intellij.docker.remote.ruby.RubyDockerBundle;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransfer;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

/**
 * This class is responsible for configuring a ruby SDK on a docker-compose container.
 */
public class RubyDockerComposeSdkConfigurator extends RubyDockerBaseSdkConfigurator {

  @Override
  public boolean supports(@NotNull SdkAdditionalData sdkAdditionalData) {
    // Delegates to a check of the data's credential type against DockerComposeCredentialsType.
    return RubyDockerComposeUtil.isRubyDockerComposeSdkAdditionalData(sdkAdditionalData);
  }

  @NotNull
  @Override
  public RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData data, @Nullable Module module) {
    // The cast throws ClassCastException if the data is not RubyRemoteSdkAdditionalData.
    return new RubyDockerComposeRunner((RubyRemoteSdkAdditionalData)data, module);
  }

  @Override
  public RubyRemoteSdkTransfer buildRemoteTransfer(@Nullable Project project,
                                                   @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData) {
    DockerComposeCredentialsHolder credentialsHolder = RubyDockerComposeProcessUtil.getDockerComposeCredentialsHolder(sdkAdditionalData);
    RubyDockerComposeProcessConnectionData connectionData = new RubyDockerComposeProcessConnectionData(sdkAdditionalData,
                                                                                                      credentialsHolder);
    return new RubyDockerComposeRemoteTransfer(project, connectionData);
  }

  @NotNull
  @Override
  public List<LocalQuickFix> getBundleInstallQuickFixes(@NotNull Sdk sdk, @NotNull Module module) {
    // The inherited fixes are copied into a new list, so the compose fix can be appended without
    // touching the base result.
    List<LocalQuickFix> result = new ArrayList<>(super.getBundleInstallQuickFixes(sdk, module));
    DockerComposeCredentialsHolder dockerComposeCredentialsHolder = RubyDockerComposeUtil.getDockerComposeCredentialsHolder(sdk);
    // If the SDK has no compose credentials, only the inherited fixes are offered.
    if (dockerComposeCredentialsHolder == null) return result;

    String title = RubyDockerBundle.message("ruby.docker.compose.sdk.bundle.install.quick.fix.title");
    List<String> dockerComposePsArguments = RubyDockerComposeUtil.buildDockerComposeCommandPrefix(dockerComposeCredentialsHolder);
    // These arguments extend the compose prefix. With one compose file the full command is
    // [composePath, -f, file, up, --detach, --build], which rebuilds images and starts the
    // services in the background.
    dockerComposePsArguments.add("up");
    dockerComposePsArguments.add("--detach");
    dockerComposePsArguments.add("--build");
    result.add(new RubyDockerRebuildQuickfix(module, title, dockerComposePsArguments));

    return result;
  }
}
