/*
 * Supplies helpers-transfer settings from optional remote SDK credentials. With credentials, each
 * call is passed on to them. Without them, the helpers path is empty, deployables are left
 * untouched, the version counts as already checked, and setting that flag does nothing.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyHelpersTransferConfig implements RemoteTransfer.HelpersTransferConfig {

  private final RemoteSdkCredentials mySdkCredentials;

  public RubyHelpersTransferConfig(@Nullable RemoteSdkCredentials sdkCredentials) {
    mySdkCredentials = sdkCredentials;
  }

  @Override
  public @NotNull String getHelpersPath() {
    return mySdkCredentials != null ? mySdkCredentials.getHelpersPath() : "";
  }

  @Override
  public void createFileTransferConfig(@NotNull CredentialsDeployable deployable) {
    if (mySdkCredentials != null) deployable.resetCredentials(mySdkCredentials);
  }

  @Override
  public boolean isHelpersVersionChecked() {
    // No credentials counts as checked.
    return mySdkCredentials == null || mySdkCredentials.isHelpersVersionChecked();
  }

  @Override
  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    if (mySdkCredentials != null) mySdkCredentials.setHelpersVersionChecked(helpersVersionChecked);
  }

}
