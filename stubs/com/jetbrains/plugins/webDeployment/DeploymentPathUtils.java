// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.DeploymentPathUtils.
package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Finds the operations that bring files between local folders and their mapped remote paths. */
public final class DeploymentPathUtils {
  private DeploymentPathUtils() {
  }

  /** The problems met and the paths left out while listing operations. */
  public static class ErrorsAndExclusions {
    public final List<String> errors = new ArrayList<>();
    public final List<String> exclusions = new ArrayList<>();

    public void addAll(ErrorsAndExclusions other) {
      errors.addAll(other.errors);
      exclusions.addAll(other.exclusions);
    }
  }

  public static FileObject getLocalFile(String path) throws FileSystemException {
    return VFS.getManager().resolveFile(new File(path).getAbsoluteFile().toURI());
  }

  /**
   * Adds to result the operations that copy, into the local folder, the remote files of the path
   * it is mapped to for the context's target; excluded names are skipped.
   */
  public static ErrorsAndExclusions processIncoming(FileObject localRoot, ExecutionContext context, List<TransferOperation> result)
    throws FileSystemException {
    ErrorsAndExclusions problems = new ErrorsAndExclusions();
    String localPath = localRoot.getName().getPath();
    String remotePath = null;
    for (DeploymentPathMapping mapping : context.getConfig().getPathMappings(context.getDeployable().getId())) {
      String local = new File(mapping.getLocalPath()).getAbsolutePath();
      if (localPath.equals(local) || localPath.startsWith(local + "/")) {
        remotePath = mapping.getDeployPath() + localPath.substring(local.length());
        break;
      }
    }
    if (remotePath == null) {
      problems.errors.add("No remote path is mapped to " + localPath);
      return problems;
    }
    if (context.getConnection() == null) {
      problems.errors.add("No connection to read " + remotePath + " from");
      return problems;
    }
    collect(context.getConnection().findFile(remotePath), localRoot, context, result, problems);
    return problems;
  }

  private static void collect(FileObject remote, FileObject local, ExecutionContext context, List<TransferOperation> result,
                              ErrorsAndExclusions problems) throws FileSystemException {
    if (!remote.exists()) {
      problems.errors.add("Not found: " + remote.getName().getPath());
      return;
    }
    if (context.getConfig().isExcluded(remote.getName().getBaseName()) || remote.isFolder() && remote.isSymbolicLink()) {  // a linked folder: not again
      problems.exclusions.add(remote.getName().getPath());
      return;
    }
    if (remote.isFolder()) {
      if (context.getConfig().isCreateEmptyDirectories() || remote.getChildren().length > 0) {
        result.add(new TransferOperation(remote, local));
      }
      for (FileObject child : remote.getChildren()) {
        collect(child, local.resolveFile(child.getName().getBaseName()), context, result, problems);
      }
    }
    else if (context.getConfig().isOverwriteAll() || !local.exists()
             || local.getContent().getLastModifiedTime() < remote.getContent().getLastModifiedTime()) {
      result.add(new TransferOperation(remote, local));
    }
  }
}
