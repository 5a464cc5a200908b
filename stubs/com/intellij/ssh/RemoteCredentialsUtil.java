// Stand-in for the SSH plug-in: com.intellij.ssh.RemoteCredentialsUtil.
package com.intellij.ssh;

public class RemoteCredentialsUtil {
}
