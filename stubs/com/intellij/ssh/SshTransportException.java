// Stand-in for the SSH plug-in: com.intellij.ssh.SshTransportException.
package com.intellij.ssh;

public class SshTransportException {
}
