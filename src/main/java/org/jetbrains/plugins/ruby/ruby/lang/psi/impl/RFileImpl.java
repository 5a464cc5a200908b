package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParserDefinition;

/**
 * A Ruby source file.
 */
public class RFileImpl extends RPsiFileBase {
  public RFileImpl(@NotNull final FileViewProvider viewProvider) {
    super(RubyParserDefinition.FILE, RubyParserDefinition.FILE, viewProvider);
  }

  /**
   * The path of the file's folder, for presentation; null for a file that is not on disk.
   */
  @Override
  @Nullable
  public String getPresentableLocation() {
    final VirtualFile file = getVirtualFile();
    // A file with no virtual file, or one with no parent folder, gives null.
    final VirtualFile parent = file != null ? file.getParent() : null;
    return parent != null ? parent.getPresentableUrl() : null;
  }

  @Override
  public String toString() {
    return "RFile: " + getName();
  }
}
