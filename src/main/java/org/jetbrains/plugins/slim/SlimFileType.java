/*
 * Declares the Slim file type, a single instance tied to SlimLanguage with name "Slim", default
 * extension "slim", a bundle description and an icon.
 */
package org.jetbrains.plugins.slim;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.SlimLangIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SlimFileType extends LanguageFileType {
  /**
   * Shared instance; the private constructor allows no other.
   */
  public static final SlimFileType SLIM = new SlimFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "slim";

  private SlimFileType() {
    super(SlimLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "Slim";
  }

  @NotNull
  public String getDescription() {
    return SlimBundle.message("filetype.description.slim");
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @NotNull
  public Icon getIcon() {
    return SlimLangIcons.Slim;
  }
}
