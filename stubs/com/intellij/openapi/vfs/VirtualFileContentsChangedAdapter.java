// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileContentsChangedAdapter.
package com.intellij.openapi.vfs;

/** Reports each kind of change to a file as one "file changed" call. */
public abstract class VirtualFileContentsChangedAdapter implements VirtualFileListener {
  protected abstract void onFileChange(VirtualFile file);

  protected abstract void onBeforeFileChange(VirtualFile file);

  @Override
  public void propertyChanged(VirtualFilePropertyEvent event) {
    onFileChange(event.getFile());
  }

  @Override
  public void contentsChanged(VirtualFileEvent event) {
    onFileChange(event.getFile());
  }

  @Override
  public void fileCreated(VirtualFileEvent event) {
    onFileChange(event.getFile());
  }

  @Override
  public void fileDeleted(VirtualFileEvent event) {
    onFileChange(event.getFile());
  }

  @Override
  public void fileMoved(VirtualFileMoveEvent event) {
    onFileChange(event.getFile());
  }

  @Override
  public void beforeContentsChange(VirtualFileEvent event) {
    onBeforeFileChange(event.getFile());
  }

  @Override
  public void beforeFileDeletion(VirtualFileEvent event) {
    onBeforeFileChange(event.getFile());
  }
}
