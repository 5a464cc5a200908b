// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypes.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class FileTypes {
  public static final FileType UNKNOWN = UnknownFileType.INSTANCE;
  /**
   * Unlike the platform's, this plain text type is not a LanguageFileType and has no icon.
   */
  public static final FileType PLAIN_TEXT = new FileType() {
    @Override
    public String getName() {
      return "PLAIN_TEXT";
    }

    @Override
    public String getDescription() {
      return "Plain text";
    }

    @Override
    public String getDefaultExtension() {
      return "txt";
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public String toString() {
      return getName();
    }
  };
}
