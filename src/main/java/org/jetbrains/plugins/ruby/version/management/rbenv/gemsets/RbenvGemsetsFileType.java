/*
 * File type for the gemsets config language, with its name, description, default extension and
 * Ruby file icon.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RbenvGemsetsFileType extends LanguageFileType {

  /**
   * Shared instance; the private constructor stops other instances from being made.
   */
  public static final RbenvGemsetsFileType RBENV_GEMSETS_FILE_TYPE = new RbenvGemsetsFileType();

  @NonNls
  private static final String NAME = "RbenvGemsets";

  /**
   * Default extension, given without a leading dot.
   */
  @NonNls
  public static final String DEFAULT_EXTENSION = "rbenv-gemsets";

  private RbenvGemsetsFileType() {
    super(RbenvGemsetsLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @NotNull
  @Override
  public String getDescription() {
    // The description text is looked up in the Ruby message bundle.
    return RBundle.message("rbenv.filetype.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
