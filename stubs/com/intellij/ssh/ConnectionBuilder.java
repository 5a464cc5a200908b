// Stand-in for the SSH plug-in: com.intellij.ssh.ConnectionBuilder.
package com.intellij.ssh;

public class ConnectionBuilder {
}
