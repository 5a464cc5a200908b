// Stand-in for the SSH plug-in: com.intellij.ssh.RSyncUtil.
package com.intellij.ssh;

public class RSyncUtil {
}
