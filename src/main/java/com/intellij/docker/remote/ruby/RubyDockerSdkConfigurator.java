/*
 * Connects Ruby SDKs whose remote connection type is Docker credentials to the Docker runner and
 * transfer classes. It also adds a quick fix that runs docker build to the inherited bundle
 * install fixes.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.docker.DockerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.ruby.compose.RubyDockerRebuildQuickfix;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransfer;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

public class RubyDockerSdkConfigurator extends RubyDockerBaseSdkConfigurator {

  @Override
  public boolean supports(@NotNull SdkAdditionalData sdkAdditionalData) {
    // True only for remote SDK data whose connection type class is exactly DockerCredentialsType.
    return RubyDockerUtil.isRubyDockerSdkAdditionalData(sdkAdditionalData);
  }

  @NotNull
  @Override
  public RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData data, @Nullable Module module) {
    // The cast holds for data accepted by supports, which only accepts
    // RubyRemoteSdkAdditionalData.
    return new RubyDockerRunner((RubyRemoteSdkAdditionalData)data, module);
  }

  @Override
  public RubyRemoteSdkTransfer buildRemoteTransfer(@Nullable Project project,
                                                   @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData) {
    // Credentials and SDK data are combined the same way as in RubyDockerRunner, giving the
    // transfer the image and account it reads.
    DockerCredentialsHolder credentialsHolder =
      DockerProcessUtil.getDockerCredentialsHolder(sdkAdditionalData);
    RubyDockerProcessConnectionData connectionData = new RubyDockerProcessConnectionData(sdkAdditionalData, credentialsHolder);
    return new RubyDockerRemoteTransfer(project, connectionData);

  }

  @Override
  @NotNull
  public List<LocalQuickFix> getBundleInstallQuickFixes(@NotNull Sdk sdk, @NotNull Module module) {
    // Copied into a new ArrayList so the add below works whatever list type the superclass
    // returns.
    List<LocalQuickFix> defaultQuickFixes = new ArrayList<>(super.getBundleInstallQuickFixes(sdk, module));
    String quickFixTitle = RubyDockerBundle.message("ruby.docker.sdk.bundle.install.quickfix.title");
    // The docker executable comes from the global Docker settings; "build ." builds from the
    // current directory.
    List<String> dockerBuildCommand = Arrays.asList(DockerSettings.getInstance().getDockerPath(), "build", ".");
    RubyDockerRebuildQuickfix rebuildQuickfix =
      new com.intellij.docker.remote.ruby.compose.RubyDockerRebuildQuickfix(module, quickFixTitle,
                                                                            dockerBuildCommand);
    // The rebuild fix is appended after all inherited fixes.
    defaultQuickFixes.add(rebuildQuickfix);
    return defaultQuickFixes;
  }
}
