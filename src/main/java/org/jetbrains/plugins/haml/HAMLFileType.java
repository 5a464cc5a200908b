/*
 * Registers HAML files as one shared file type bound to HAMLLanguage, with extension haml and the
 * Ruby file icon.
 */
package org.jetbrains.plugins.haml;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import icons.RubyIcons;
import org.jetbrains.annotations.NotNull;

/**
 * File type of HAML templates ({@code *.haml}).
 */
public final class HAMLFileType extends LanguageFileType {
  /**
   * The sole instance, since the constructor is private.
   */
  public static final HAMLFileType HAML = new HAMLFileType();

  private HAMLFileType() {
    super(HAMLLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // The same text as the language id set in HAMLLanguage.
    return "Haml";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "HAML template";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "haml";
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
