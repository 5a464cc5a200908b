// Stand-in for the host platform's com.intellij.remote.ext.CredentialsLanguageContribution.
package com.intellij.remote.ext;

import com.intellij.openapi.extensions.ExtensionPointName;

/** A language's part in a kind of remote connection (registered as com.intellij.remote.credentialsLanguageContribution). */
public abstract class CredentialsLanguageContribution<T> {
  public static final ExtensionPointName<CredentialsLanguageContribution> EP_NAME =
    ExtensionPointName.create("com.intellij.remote.credentialsLanguageContribution");

  public abstract CredentialsTypeEx getType();

  public abstract Class<T> getLanguageContributionClass();

  public abstract T getLanguageContribution();
}
