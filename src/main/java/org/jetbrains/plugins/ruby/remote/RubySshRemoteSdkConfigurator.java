/*
 * Remote SDK configurator for Vagrant, web deployment and SSH host connections. It builds a remote
 * runner and an SSH-based transfer for them, and inherits the gem mapping setup from its parent
 * class.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

public class RubySshRemoteSdkConfigurator extends RubyRemoteSdkConfigurator {
  @Override
  public boolean supports(@NotNull SdkAdditionalData sdkAdditionalData) {
    // Any other remote connection type, and any additional data that is not remote, makes this
    // return false.
    if (sdkAdditionalData instanceof RemoteSdkAdditionalData) {
      CredentialsType type = ((RemoteSdkAdditionalData)sdkAdditionalData).getRemoteConnectionType();
      return type == CredentialsType.VAGRANT || type == CredentialsType.WEB_DEPLOYMENT || type == CredentialsType.SSH_HOST;
    }
    return false;
  }

  @Override
  @NotNull
  public RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData data, @Nullable Module module) {
    // The cast expects remote SDK data; plain Ruby SDK data would throw ClassCastException here.
    return RubyRemoteRunner.getRunner((RubyRemoteSdkAdditionalData)data, module);
  }

  @Override
  public RubyRemoteSdkTransfer buildRemoteTransfer(@Nullable Project project,
                                                   @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData)
    throws ExecutionException, InterruptedException {
    // Each call makes a new transfer from the SDK's stored remote credentials; the project may be
    // null.
    return new RubySshRemoteTransfer(project, sdkAdditionalData.getRemoteSdkCredentials());
  }
}
