/*
 * Root PSI element of a parsed Puppet manifest, tying the view provider to the Puppet language and
 * file type.
 */
package com.intellij.lang.puppet.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.puppet.PuppetFileType;
import com.intellij.lang.puppet.PuppetLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * The tree of a Puppet manifest.
 */
public class PuppetFile extends PsiFileBase {
  public PuppetFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, PuppetLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return PuppetFileType.INSTANCE;
  }

  @Override
  public String toString() {
    // For a file named site.pp this yields the text PuppetFile:site.pp.
    return "PuppetFile:" + getName();
  }
}
