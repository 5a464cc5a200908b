// Stand-in for the SSH plug-in: com.intellij.ssh.DialogSshSudoPasswordStringProvider.
package com.intellij.ssh;

public class DialogSshSudoPasswordStringProvider {
}
