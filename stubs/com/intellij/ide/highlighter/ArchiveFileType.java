// Stand-in for the host platform's com.intellij.ide.highlighter.ArchiveFileType.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** The file type of zip and jar archives. */
public class ArchiveFileType implements FileType {
  public static final ArchiveFileType INSTANCE = new ArchiveFileType();

  @Override
  public String getName() { return "ARCHIVE"; }

  @Override
  public String getDescription() { return "Archive"; }

  @Override
  public String getDefaultExtension() { return "zip"; }

  @Override
  public Icon getIcon() { return IconManager.getInstance().getIcon("/fileTypes/archive.svg", ArchiveFileType.class); }

  @Override
  public boolean isBinary() { return true; }
}
