// Stand-in for the host platform's com.intellij.wsl.WSLCredentialsHolder.
package com.intellij.wsl;

public class WSLCredentialsHolder {
}
