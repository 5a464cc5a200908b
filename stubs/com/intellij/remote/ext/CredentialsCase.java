// Stand-in for the host platform's com.intellij.remote.ext.CredentialsCase.
package com.intellij.remote.ext;

public class CredentialsCase {
}
