// Stand-in for the Sass plug-in: org.jetbrains.plugins.scss.SCSSFileType.
package org.jetbrains.plugins.scss;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .scss files. */
public class SCSSFileType extends LanguageFileType {
  public static final SCSSFileType SCSS = new SCSSFileType();

  private SCSSFileType() {
    super(SCSSLanguage.INSTANCE);
  }

  public String getName() {
    return "SCSS";
  }

  public String getDescription() {
    return "SCSS stylesheet";
  }

  public String getDefaultExtension() {
    return "scss";
  }

  /**
   * Null in this stub; the plug-in shows an SCSS icon for .scss files.
   */
  public Icon getIcon() {
    return null;
  }
}
