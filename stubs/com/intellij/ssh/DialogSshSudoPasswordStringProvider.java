// Stand-in for the host platform's com.intellij.ssh.DialogSshSudoPasswordStringProvider.
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;

/** Gives the sudo password on a remote host: the one in its credentials (no dialog opens in the stand-in host). */
public class DialogSshSudoPasswordStringProvider {
  private final RemoteCredentials myCredentials;

  public DialogSshSudoPasswordStringProvider(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  public String getPassword() {
    return myCredentials == null ? null : myCredentials.getPassword();
  }
}
