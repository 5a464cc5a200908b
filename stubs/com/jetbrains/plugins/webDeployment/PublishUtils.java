// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.PublishUtils.
package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.Deployable;
import org.apache.commons.vfs2.FileSystemException;

/** What a failed transfer tells the user. */
public final class PublishUtils {
  private PublishUtils() {
  }

  /**
   * After a failed log-in, asks for new credentials for the target. The stand-in host has no
   * log-in dialog, so it reports the failure.
   */
  public static void showLoginDialogAfterAuthFail(FileSystemException e, Deployable deployable) {
    System.err.println("Authentication failed for " + deployable.getId() + ": " + e.getMessage());
  }
}
