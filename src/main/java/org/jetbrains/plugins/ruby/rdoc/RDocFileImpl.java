/*
 * PSI root for RDoc documents, tied to the RDoc language and reporting the RDoc file type.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class RDocFileImpl extends PsiFileBase implements PsiFile {
  public RDocFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, RDocLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return RDocFileType.RDOC;
  }

  @Override
  public String toString() {
    // Shows the file name after a fixed prefix, so a file named a.rdoc prints as RDoc File:a.rdoc.
    return "RDoc File:" + getName();
  }
}
