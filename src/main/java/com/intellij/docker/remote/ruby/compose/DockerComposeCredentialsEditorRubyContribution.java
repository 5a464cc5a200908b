/*
 * Supplies the docker-compose credentials editor with its Ruby contribution, looked up among the
 * registered credentials language extensions by its concrete class.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution;
import com.intellij.remote.ext.CredentialsLanguageContribution;

import org.jetbrains.annotations.NotNull;

public class DockerComposeCredentialsEditorRubyContribution extends DockerComposeCredentialsEditorLanguageContribution<DockerComposeCredentialsRubyContribution> {
  @Override
  public @NotNull DockerComposeCredentialsRubyContribution getLanguageContribution() {
    // findExtension yields the registered instance of that exact class, so the one registered
    // DockerComposeCredentialsRubyContribution is shared rather than a new one created.
    return CredentialsLanguageContribution.EP_NAME.findExtension(DockerComposeCredentialsRubyContribution.class);
  }
}
