/*
 * Registers Docker as a credentials type for Ruby remote SDKs. The contribution reports the Docker
 * credentials type and declares RubyCredentialsContribution as its language interface. It serves
 * itself as the implementation of that interface.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;

import org.jetbrains.plugins.ruby.remote.RubyCredentialsContribution;

public class DockerCredentialsRubyContribution extends CredentialsLanguageContribution implements RubyCredentialsContribution, DockerEditableCredentialsContribution {
  public CredentialsTypeEx getType() {
    return DockerCredentialsType.getInstance();
  }

  public Class getLanguageContributionClass() {
    return RubyCredentialsContribution.class;
  }

  public Object getLanguageContribution() {
    return this;
  }
}
