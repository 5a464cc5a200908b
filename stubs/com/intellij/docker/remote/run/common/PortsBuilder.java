// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.common.PortsBuilder.
package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

/** Collects port bindings ("host:container") and the container ports they expose. */
public final class PortsBuilder {
  private final List<String> myBindings = new ArrayList<>();
  private final List<Integer> myExposed = new ArrayList<>();

  private PortsBuilder() {
  }

  public static PortsBuilder builder() {
    return new PortsBuilder();
  }

  public PortsBuilder addPortBinding(int containerPort, int hostPort) {
    myBindings.add(hostPort + ":" + containerPort);
    myExposed.add(containerPort);
    return this;
  }

  public PortsBuilder addPortBindings(List<String> bindings) {
    for (String binding : bindings) {
      myBindings.add(binding);
      String container = binding.substring(binding.lastIndexOf(':') + 1).replaceAll("/.*", "");
      if (container.matches("\\d+")) myExposed.add(Integer.parseInt(container));
    }
    return this;
  }

  public List<String> buildPortBindings() {
    return new ArrayList<>(myBindings);
  }

  public List<Integer> buildExposedPorts() {
    return new ArrayList<>(myExposed);
  }
}
