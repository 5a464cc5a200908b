/*
 * Wraps docker-compose credentials as process connection data for Ruby. It exposes the compose
 * files, service name and account to callers, builds the environment for the service by merging
 * parent and configured variables, and derives an id string from the files and service name.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.AbstractDockerProcessConnectionData;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.EnvironmentUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyDockerComposeProcessConnectionData extends AbstractDockerProcessConnectionData {
  @NotNull private final DockerComposeCredentialsHolder myDockerComposeCredentials;

  public RubyDockerComposeProcessConnectionData(@NotNull RemoteSdkAdditionalData commonCredentials,
                                                @NotNull DockerComposeCredentialsHolder credentials) {
    super(commonCredentials);
    myDockerComposeCredentials = credentials;
  }

  @NotNull
  public List<String> getComposeFilePaths() {
    return myDockerComposeCredentials.getComposeFilePaths();
  }

  @NotNull
  public String getComposeServiceName() {
    return myDockerComposeCredentials.getComposeServiceName();
  }

  @NotNull
  public Map<String, String> getEnvs() {
    // The case-insensitive TreeMap merges keys that differ only in case. With parent "Path" and
    // configured "PATH", one entry remains, and TreeMap keeps the first key's spelling but takes
    // the later value.
    Map<String, String> gemPaths = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    if (myDockerComposeCredentials.getEnvs().isPassParentEnvs()) {
      gemPaths.putAll(EnvironmentUtil.getEnvironmentMap());
    }
    // Configured variables go in after the parent environment so they override inherited ones with
    // the same name.
    gemPaths.putAll(myDockerComposeCredentials.getEnvs().getEnvs());

    // Entries whose names fail isInvalidLinuxEnvName are dropped. For example, a key "A=B" or "  "
    // is removed before the map is returned.
    gemPaths.entrySet().removeIf(e -> isInvalidLinuxEnvName(e.getKey()));

    return gemPaths;
  }

  public static boolean isInvalidLinuxEnvName(@Nullable String string) {
    // Null, empty and whitespace-only names count as invalid, as does any name containing '=',
    // which would split the NAME=value pair.
    return StringUtil.isEmptyOrSpaces(string) || string.contains("=");
  }

  @NotNull
  public String getId() {
    // For files a.yml and b.yml and service web, the hashed text is "a.yml;b.yml:web". The id is
    // its int hash as a decimal string, so equal file lists and service give equal ids.
    return String.valueOf((String.join(";", getComposeFilePaths()) + ":" + getComposeServiceName()).hashCode());
  }

  @Override
  protected String getDockerAccountName() {
    return myDockerComposeCredentials.getAccountName();
  }

  @NotNull
  public DockerComposeCredentialsHolder getCredentials() {
    return myDockerComposeCredentials;
  }
}
