/*
 * The Ruby PSI file of a Slim view, whose contents SlimRubyFileElementType parses.
 */
package org.jetbrains.plugins.slim.ruby.psi.impl;

import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiFileBase;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.slim.ruby.psi.SlimRubyFileElementType;

/**
 * The Ruby side of a Slim view, in the view's provider beside its Slim tree.
 */
public class SlimRubyFileImpl extends RPsiFileBase {
  public SlimRubyFileImpl(FileViewProvider provider) {
    super(SlimRubyFileElementType.INSTANCE, SlimRubyFileElementType.INSTANCE, provider);
  }

  @Override
  public String toString() {
    // Debug text, e.g. SlimRubyFile:show.slim.
    return "SlimRubyFile:" + getName();
  }

  @Nullable
  @Override
  public String getPresentableLocation() {
    // The location shown beside the file: its path as VirtualFileUtil.getRelativePath gives it for
    // the project.
    return VirtualFileUtil.getRelativePath(getVirtualFile(), getProject());
  }
}
