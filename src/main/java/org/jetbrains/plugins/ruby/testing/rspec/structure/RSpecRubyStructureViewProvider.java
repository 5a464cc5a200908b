/*
 * Returns null unless RSpecUtil accepts the file's virtual file by its RSpec test file name, so
 * other Ruby files keep their ordinary structure view; otherwise builds an
 * RSpecStructureViewBuilder for that file.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.structureView.StructureViewBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecRubyStructureViewProvider implements RubyFileStructureViewProvider {

  @Override
  @Nullable
  public StructureViewBuilder createStructureViewBuilder(@NotNull RFile file) {
    if (!RSpecUtil.isFileWithRSpecTestFileName(file.getVirtualFile())) return null;
    return new RSpecStructureViewBuilder(file);
  }
}
