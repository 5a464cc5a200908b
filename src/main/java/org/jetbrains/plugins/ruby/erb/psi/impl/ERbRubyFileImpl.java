/*
 * Gives the Ruby code of an ERB template its own Ruby PSI file, rooted at the
 * RUBY_CODE_IN_ERB_ROOT type and living in the template's view provider.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiFileBase;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class ERbRubyFileImpl extends RPsiFileBase implements ERbRubyFile {
  public ERbRubyFileImpl(final FileViewProvider viewProvider) {
    super(ERbElementTypes.RUBY_CODE_IN_ERB_ROOT, ERbElementTypes.RUBY_CODE_IN_ERB_ROOT, viewProvider);
  }

  /**
   * Narrows the return type by a cast, so this file must only be created with an
   * ERbFileViewProvider, otherwise the cast fails.
   */
  @NotNull
  public ERbFileViewProvider getViewProvider() {
    //noinspection ConstantConditions
    return (ERbFileViewProvider)super.getViewProvider();
  }

  @Override
  public String toString() {
    return "ERbRubyFile:" + getName();
  }

  @Nullable
  public String getPresentableLocation() {
    return VirtualFileUtil.getRelativePath(getVirtualFile(), getProject());
  }
}
