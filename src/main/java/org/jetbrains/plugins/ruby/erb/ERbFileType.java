/*
 * A single file type for ERB templates, tied to the ERB language, with "erb" as its default
 * extension and the Ruby file icon.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import icons.RubyIcons;
import org.jetbrains.annotations.NotNull;

/**
 * File type of ERB templates ({@code *.erb}, {@code *.rhtml}).
 */
public class ERbFileType extends LanguageFileType {
  /**
   * The only instance; the constructor is private.
   */
  public static final ERbFileType ERB = new ERbFileType();

  /**
   * Written without a dot; getERBExtension and getDefaultExtension both return it.
   */
  private static final String ERB_EXTENSION = "erb";

  private ERbFileType() {
    super(ERbLanguage.RHTML);
  }

  @NotNull
  public static String getERBExtension() {
    return ERB_EXTENSION;
  }

  @NotNull
  @Override
  public String getName() {
    return "RHTML";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "ERB template";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return ERB_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
