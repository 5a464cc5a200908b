// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.SASSFileType.
package org.jetbrains.plugins.sass;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .sass files. */
public class SASSFileType extends LanguageFileType {
  public static final SASSFileType SASS = new SASSFileType();

  private SASSFileType() {
    super(SASSLanguage.INSTANCE);
  }

  public String getName() {
    return "SASS";
  }

  public String getDescription() {
    return "Sass stylesheet";
  }

  public String getDefaultExtension() {
    return "sass";
  }

  /**
   * Null in this stub; the plug-in shows a Sass icon for .sass files.
   */
  public Icon getIcon() {
    return null;
  }
}
