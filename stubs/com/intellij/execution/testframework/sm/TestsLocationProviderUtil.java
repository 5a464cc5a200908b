// Stand-in for the host platform's com.intellij.execution.testframework.sm.TestsLocationProviderUtil.
package com.intellij.execution.testframework.sm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Finds files of a name in a project and picks those whose folders best match a target's. */
public final class TestsLocationProviderUtil {
  private TestsLocationProviderUtil() {
  }

  /** A found file with its parent folders' names, nearest first. */
  public static class FileInfo {
    private final VirtualFile myFile;
    private final List<String> myFolders;

    public FileInfo(VirtualFile file) {
      myFile = file;
      myFolders = new LinkedList<>();
      for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) myFolders.add(parent.getName());
    }

    public VirtualFile getFile() {
      return myFile;
    }

    /** How many of the nearest folders equal the target's, in order. */
    int proximity(List<String> targetFolders) {
      int count = 0;
      while (count < myFolders.size() && count < targetFolders.size() && myFolders.get(count).equals(targetFolders.get(count))) count++;
      return count;
    }
  }

  /** The files of the name under the project's folder (hidden folders left out). */
  public static List<FileInfo> collectCandidates(Project project, String fileName, boolean includeNonProjectItems) {
    // includeNonProjectItems is ignored here, and only the project's base folder is walked. The
    // platform instead searches its file-name index in a scope chosen by that flag.
    List<FileInfo> result = new ArrayList<>();
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root != null) collect(root, fileName, result);
    return result;
  }

  private static void collect(VirtualFile dir, String fileName, List<FileInfo> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        if (!child.getName().startsWith(".")) collect(child, fileName, result);
      }
      else if (child.getName().equals(fileName)) {
        result.add(new FileInfo(child));
      }
    }
  }

  /** The candidates whose folders match the target's (nearest first) the most, if at least minProximity. */
  public static List<VirtualFile> findFilesClosestToTarget(List<String> targetParentFolders, List<FileInfo> candidates, int minProximity) {
    int best = minProximity;
    List<VirtualFile> result = new ArrayList<>();
    for (FileInfo candidate : candidates) {
      int proximity = candidate.proximity(targetParentFolders);
      if (proximity > best) {
        best = proximity;
        result.clear();
      }
      if (proximity == best) result.add(candidate.getFile());
    }
    return result;
  }
}
