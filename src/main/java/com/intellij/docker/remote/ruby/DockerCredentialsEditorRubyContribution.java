/*
 * Gives the Docker credentials editor its Ruby language contribution and the images it can offer
 * for a Docker account. The Ruby variant of the editor then plugs into the shared Docker
 * credentials editing code.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.DockerCredentialsEditorLanguageContribution;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DockerCredentialsEditorRubyContribution extends DockerCredentialsEditorLanguageContribution<DockerCredentialsRubyContribution> {
  @NotNull
  public List<String @NotNull []> getImages(@NotNull DockerCloudConfiguration account) throws ServerRuntimeException {
    // The image list comes from DockerUtil.getNotTemplateImages, and its ServerRuntimeException
    // passes straight to the caller.
    return DockerUtil.getNotTemplateImages(account);
  }

  @Override
  @NotNull
  public DockerCredentialsRubyContribution getLanguageContribution() {
    return CredentialsLanguageContribution.EP_NAME.findExtension(DockerCredentialsRubyContribution.class);
  }
}
