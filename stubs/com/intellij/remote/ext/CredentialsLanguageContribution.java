// Stand-in for the host platform's com.intellij.remote.ext.CredentialsLanguageContribution.
package com.intellij.remote.ext;

public class CredentialsLanguageContribution {
}
