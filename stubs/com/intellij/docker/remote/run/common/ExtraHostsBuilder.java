// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.common.ExtraHostsBuilder.
package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

/** Collects the extra host names ("name:address") of a container. */
public final class ExtraHostsBuilder {
  private final List<String> myHosts = new ArrayList<>();

  private ExtraHostsBuilder() {
  }

  public static ExtraHostsBuilder builder() {
    return new ExtraHostsBuilder();
  }

  public ExtraHostsBuilder addExtraHosts(List<String> hosts) {
    if (hosts != null) myHosts.addAll(hosts);
    return this;
  }

  public List<String> build() {
    return new ArrayList<>(myHosts);
  }
}
