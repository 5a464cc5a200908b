// Stand-in for the host platform's com.intellij.remote.RemoteMappingsManager.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The path mappings that the person set for remote servers of a project (a project service). */
public class RemoteMappingsManager {
  /**
   * The stub keeps the mappings only in memory, keyed as prefix, "|", server id; the platform's
   * manager is a persistent project component that saves them.
   */
  private final Map<String, Mappings> myMappings = new ConcurrentHashMap<>();

  public RemoteMappingsManager(Project project) {
  }

  public static RemoteMappingsManager getInstance(Project project) {
    return project.getService(RemoteMappingsManager.class);
  }

  public Mappings getForServer(String prefix, String serverId) {
    return myMappings.get(prefix + "|" + serverId);
  }

  public void setForServer(Mappings mappings) {
    myMappings.put(mappings.getPrefix() + "|" + mappings.getServerId(), mappings);
  }

  /** The mappings of one server. */
  public static class Mappings {
    private final String myPrefix;
    private final String myServerId;
    private final PathMappingSettings mySettings;

    public Mappings(String prefix, String serverId, PathMappingSettings settings) {
      myPrefix = prefix;
      myServerId = serverId;
      mySettings = settings;
    }

    public String getPrefix() {
      return myPrefix;
    }

    public String getServerId() {
      return myServerId;
    }

    public PathMappingSettings getSettings() {
      return mySettings;
    }
  }
}
