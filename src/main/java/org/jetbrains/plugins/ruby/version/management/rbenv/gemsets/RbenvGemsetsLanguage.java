/*
 * Defines the rbenv gemsets language as a single shared Language with id "rbenv-gemsets". It gives
 * the language a display name and links it to the gemsets file type.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RbenvGemsetsLanguage extends Language {
  /**
   * This is the only instance, because the constructor is private.
   */
  public static final RbenvGemsetsLanguage INSTANCE = new RbenvGemsetsLanguage();

  private RbenvGemsetsLanguage() {
    super("rbenv-gemsets");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Rbenv gemsets";
  }

  @Nullable
  @Override
  public LanguageFileType getAssociatedFileType() {
    return RbenvGemsetsFileType.RBENV_GEMSETS_FILE_TYPE;
  }
}
