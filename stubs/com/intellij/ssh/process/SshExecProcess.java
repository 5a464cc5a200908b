// Stand-in for the SSH plug-in: com.intellij.ssh.process.SshExecProcess.
package com.intellij.ssh.process;

public class SshExecProcess {
}
