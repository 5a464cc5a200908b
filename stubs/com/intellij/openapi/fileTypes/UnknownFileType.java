// Stand-in for the host platform's com.intellij.openapi.fileTypes.UnknownFileType.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final FileType INSTANCE = new UnknownFileType();

  private UnknownFileType() {
  }

  @Override
  public String getName() {
    return "UNKNOWN";
  }

  @Override
  public String getDescription() {
    return "Unknown";
  }

  @Override
  public String getDefaultExtension() {
    return "";
  }

  @Override
  public Icon getIcon() {
    // Null here, while the platform gives an unknown-file icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
