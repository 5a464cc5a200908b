package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A console link to a line (0-based) and column of a file on disk; subclasses may lead to another
 * file that corresponds to it.
 */
public class OpenIOFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  @NotNull private final File myFile;
  private final int myLine;
  private final int myColumn;

  public OpenIOFileHyperlinkInfo(final Project project, @NotNull final File file, final int line, final int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  public Project getProject() {
    return myProject;
  }

  /** The file the link leads to, or null when the file is not on disk. */
  @Nullable
  public OpenFileDescriptor getDescriptor() {
    // Refreshing finds files that the run created after the virtual file system last looked at the
    // disk.
    final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(myFile);
    if (file == null) return null;
    // The line and column are passed as given, so the line must already be 0-based.
    return new OpenFileDescriptor(myProject, findCorrespondingFile(file), myLine, myColumn);
  }

  /** The file to open for the linked one; the linked one itself here. */
  @NotNull
  protected VirtualFile findCorrespondingFile(@NotNull final VirtualFile originalFile) {
    return originalFile;
  }

  @Override
  public void navigate(final Project project) {
    // The stored project is used, not the argument.
    final OpenFileDescriptor descriptor = getDescriptor();
    // When the file is not on disk, clicking the link does nothing.
    if (descriptor != null) descriptor.navigate(true);
  }
}
