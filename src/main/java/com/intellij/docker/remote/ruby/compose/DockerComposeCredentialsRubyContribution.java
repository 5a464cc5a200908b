/*
 * Binds the docker-compose credentials type to the Ruby credentials contribution interface. The
 * same object serves as both the extension and the contribution it reports, and it is the instance
 * the editor contribution looks up by class.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;

import org.jetbrains.plugins.ruby.remote.RubyCredentialsContribution;

public class DockerComposeCredentialsRubyContribution
  extends CredentialsLanguageContribution
  implements RubyCredentialsContribution, DockerEditableCredentialsContribution {

  @Override
  public CredentialsTypeEx getType() {
    return DockerComposeCredentialsType.getInstance();
  }

  @Override
  public Class getLanguageContributionClass() {
    return RubyCredentialsContribution.class;
  }

  @Override
  public Object getLanguageContribution() {
    // Returning this works because the class itself implements RubyCredentialsContribution, the
    // class reported just above.
    return this;
  }
}
