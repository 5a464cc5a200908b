// Stand-in for the host platform's com.intellij.util.PathMappingSettings.
package com.intellij.util;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** Pairs of local and remote roots; a path under a local root maps to the same path under its remote root. */
public class PathMappingSettings extends AbstractPathMapper {
  private final List<PathMapping> myPathMappings = new ArrayList<>();

  public PathMappingSettings() {
  }

  public PathMappingSettings(List<? extends PathMapping> pathMappings) {
    for (PathMapping mapping : pathMappings) add(mapping);
  }

  public List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void setPathMappings(List<? extends PathMapping> pathMappings) {
    myPathMappings.clear();
    for (PathMapping mapping : pathMappings) add(mapping);
  }

  public void add(PathMapping mapping) {
    if (mapping.isComplete()) myPathMappings.add(mapping);
  }

  public void addMapping(String local, String remote) {
    add(new PathMapping(local, remote));
  }

  public void addAll(PathMappingSettings settings) {
    if (settings != null) myPathMappings.addAll(settings.myPathMappings);
  }

  public void addAll(Collection<? extends PathMapping> mappings) {
    for (PathMapping mapping : mappings) add(mapping);
  }

  @Override
  public boolean isEmpty() {
    return myPathMappings.isEmpty();
  }

  private static String norm(String path) {
    String p = path.replace('\\', '/');
    return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
  }

  private static boolean under(String root, String path) {
    String r = norm(root);
    String p = norm(path);
    return p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/");
  }

  private PathMapping best(String path, boolean local) {
    PathMapping best = null;
    for (PathMapping mapping : myPathMappings) {
      String root = local ? mapping.getLocalRoot() : mapping.getRemoteRoot();
      if (under(root, path) && (best == null || norm(root).length() > norm(local ? best.getLocalRoot() : best.getRemoteRoot()).length())) {
        best = mapping;
      }
    }
    return best;
  }

  @Override
  public boolean canReplaceLocal(String localPath) {
    return best(localPath, true) != null;
  }

  /** The remote path for a local one under a mapped root; other paths stay as they are. */
  @Override
  public String convertToRemote(String localPath) {
    PathMapping mapping = best(localPath, true);
    if (mapping == null) return localPath;
    return norm(mapping.getRemoteRoot()) + norm(localPath).substring(norm(mapping.getLocalRoot()).length());
  }

  public List<String> convertToRemote(Collection<String> localPaths) {
    List<String> result = new ArrayList<>();
    for (String path : localPaths) result.add(convertToRemote(path));
    return result;
  }

  @Override
  public boolean canReplaceRemote(String remotePath) {
    return best(remotePath, false) != null;
  }

  @Override
  public String convertToLocal(String remotePath) {
    PathMapping mapping = best(remotePath, false);
    if (mapping == null) return remotePath;
    return norm(mapping.getLocalRoot()) + norm(remotePath).substring(norm(mapping.getRemoteRoot()).length());
  }

  public static PathMappingSettings readExternal(Element element) {
    PathMappingSettings settings = new PathMappingSettings();
    if (element == null) return settings;
    Element root = element.getChild("pathMappings");
    if (root == null) return settings;
    for (Object child : root.getChildren("mapping")) {
      Element mapping = (Element)child;
      settings.addMapping(mapping.getAttributeValue("local-root"), mapping.getAttributeValue("remote-root"));
    }
    return settings;
  }

  public static void writeExternal(Element element, PathMappingSettings settings) {
    if (element == null || settings == null || settings.isEmpty()) return;
    Element root = new Element("pathMappings");
    for (PathMapping mapping : settings.myPathMappings) {
      Element child = new Element("mapping");
      child.setAttribute("local-root", mapping.getLocalRoot());
      child.setAttribute("remote-root", mapping.getRemoteRoot());
      root.addContent(child);
    }
    element.addContent(root);
  }

  public PathMappingSettings copy() {
    PathMappingSettings copy = new PathMappingSettings();
    for (PathMapping mapping : myPathMappings) copy.add(new PathMapping(mapping.getLocalRoot(), mapping.getRemoteRoot()));
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PathMappingSettings && myPathMappings.equals(((PathMappingSettings)o).myPathMappings);
  }

  @Override
  public int hashCode() {
    return myPathMappings.hashCode();
  }

  /** One local root and its remote root. */
  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() {
    }

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() {
      return myLocalRoot;
    }

    public void setLocalRoot(String localRoot) {
      myLocalRoot = localRoot;
    }

    public String getRemoteRoot() {
      return myRemoteRoot;
    }

    public void setRemoteRoot(String remoteRoot) {
      myRemoteRoot = remoteRoot;
    }

    public boolean isComplete() {
      return myLocalRoot != null && !myLocalRoot.isEmpty() && myRemoteRoot != null && !myRemoteRoot.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof PathMapping && Objects.equals(myLocalRoot, ((PathMapping)o).myLocalRoot) && Objects.equals(myRemoteRoot, ((PathMapping)o).myRemoteRoot);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myLocalRoot, myRemoteRoot);
    }

    @Override
    public String toString() {
      return myLocalRoot + " -> " + myRemoteRoot;
    }
  }

  /** Adds the mapping unless the same pair is there already. */
  public void addMappingCheckUnique(String local, String remote) {
    PathMapping mapping = new PathMapping(local, remote);
    if (!myPathMappings.contains(mapping)) add(mapping);
  }
}
