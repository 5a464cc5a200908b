/*
 * PSI file root for gemsets config files, bound to the gemsets language.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class RbenvGemsetsFileImpl extends PsiFileBase {

  protected RbenvGemsetsFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, RbenvGemsetsLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    // Every file of this class reports the single shared gemsets file type.
    return RbenvGemsetsFileType.RBENV_GEMSETS_FILE_TYPE;
  }
}
