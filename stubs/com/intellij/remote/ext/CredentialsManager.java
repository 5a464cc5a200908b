// Stand-in for the host platform's com.intellij.remote.ext.CredentialsManager.
package com.intellij.remote.ext;

public class CredentialsManager {
}
