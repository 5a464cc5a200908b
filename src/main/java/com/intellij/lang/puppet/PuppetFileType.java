/*
 * Registers Puppet manifests as a file type of the Puppet language, with its name, description,
 * default extension and logo icon.
 */
package com.intellij.lang.puppet;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import icons.PuppetIcons;
import org.jetbrains.annotations.NotNull;

/**
 * File type of Puppet manifests ({@code *.pp}).
 */
public class PuppetFileType extends LanguageFileType {
  /**
   * The shared instance, bound to the single PuppetLanguage; the protected constructor lets a
   * subclass pass another language.
   */
  public static final PuppetFileType INSTANCE = new PuppetFileType(PuppetLanguage.INSTANCE);

  protected PuppetFileType(Language language) {
    super(language);
  }

  @NotNull
  @Override
  public String getName() {
    return "Puppet";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Puppet manifest";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "pp";
  }

  @Override
  public Icon getIcon() {
    return PuppetIcons.PuppetLogo;
  }
}
