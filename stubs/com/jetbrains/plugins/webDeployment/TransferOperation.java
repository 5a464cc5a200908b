// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.TransferOperation.
package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.Selectors;

/** Copies one file or folder from a source to a target. */
public class TransferOperation {
  private final FileObject mySource;
  private final FileObject myTarget;

  public TransferOperation(FileObject source, FileObject target) {
    mySource = source;
    myTarget = target;
  }

  public FileObject getSource() {
    return mySource;
  }

  public FileObject getTarget() {
    return myTarget;
  }

  public String getProgressText(ExecutionContext context) {
    return "Copying " + mySource.getName().getPath();
  }

  public void execute(ExecutionContext context) throws FileSystemException {
    if (mySource.isFolder()) {
      myTarget.createFolder();
    }
    else {
      myTarget.copyFrom(mySource, Selectors.SELECT_SELF);
    }
  }
}
