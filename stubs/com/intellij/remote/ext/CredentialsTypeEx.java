// Stand-in for the host platform's com.intellij.remote.ext.CredentialsTypeEx.
package com.intellij.remote.ext;

public class CredentialsTypeEx {
}
