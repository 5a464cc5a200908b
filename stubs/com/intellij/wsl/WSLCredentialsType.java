// Stand-in for the host platform's com.intellij.wsl.WSLCredentialsType.
package com.intellij.wsl;

public class WSLCredentialsType {
}
