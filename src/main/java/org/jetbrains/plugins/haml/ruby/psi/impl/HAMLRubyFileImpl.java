/*
 * PSI file that holds the Ruby part of a HAML document. Its view provider is the HAML view
 * provider, and Ruby resolution goes through the Ruby PSI of the original file.
 */
package org.jetbrains.plugins.haml.ruby.psi.impl;

import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.haml.psi.HAMLFileViewProvider;
import org.jetbrains.plugins.haml.ruby.HAMLRubyElementTypes;
import org.jetbrains.plugins.haml.ruby.psi.HAMLRubyFile;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiFileBase;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class HAMLRubyFileImpl extends RPsiFileBase implements HAMLRubyFile {
  public HAMLRubyFileImpl(FileViewProvider provider) {
    // The same root type is used for both the element type and the content element type.
    super(HAMLRubyElementTypes.RUBY_DECLARATIONS_IN_HAML_ROOT, HAMLRubyElementTypes.RUBY_DECLARATIONS_IN_HAML_ROOT, provider);
  }

  @NotNull
  @Override
  public HAMLFileViewProvider getViewProvider() {
    // The cast needs the file to be created through a HAML view provider.
    return (HAMLFileViewProvider) super.getViewProvider();
  }

  @Override
  protected RFile getRFile() {
    // Uses the original file, so a copy of this file resolves against the Ruby tree of the file it
    // came from.
    return (RFile) getOriginalFile().getViewProvider().getPsi(RubyLanguage.INSTANCE);
  }

  @Override
  public String toString() {
    return "HAMLRubyFile:" + getName();
  }

  @Nullable
  @Override
  public String getPresentableLocation() {
    // The location is shown relative to the project.
    return VirtualFileUtil.getRelativePath(getVirtualFile(), getProject());
  }

  @Override
  public boolean checkHashes() {
    // Always returns false, which turns off hash checking for this file.
    return false;
  }
}
