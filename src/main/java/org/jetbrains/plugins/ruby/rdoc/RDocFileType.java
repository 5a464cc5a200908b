/*
 * Describes RDoc files to the platform. It is bound to RDocLanguage and reports the name "RDoc", a
 * localized description from RBundle, the "rdoc" default extension and the Ruby file icon.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Single shared instance for RDoc files; the constructor is private so RDOC is the only one.
 */
public final class RDocFileType extends LanguageFileType {
  public static final RDocFileType RDOC = new RDocFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "rdoc";

  private RDocFileType() {
    super(RDocLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "RDoc";
  }

  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.description.rdoc");
  }

  @NotNull
  public String getDefaultExtension() {
    // The extension is given without a dot, so files ending in ".rdoc" get this type by default.
    return DEFAULT_EXTENSION;
  }

  @NotNull
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
