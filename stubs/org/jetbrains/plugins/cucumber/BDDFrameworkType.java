// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.BDDFrameworkType.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.fileTypes.FileType;

/** The kind of file that holds a framework's step definitions. */
public class BDDFrameworkType {
  private final FileType myFileType;
  private final String myAdditionalInfo;

  public BDDFrameworkType(FileType fileType) {
    this(fileType, null);
  }

  public BDDFrameworkType(FileType fileType, String additionalInfo) {
    myFileType = fileType;
    myAdditionalInfo = additionalInfo;
  }

  public FileType getFileType() {
    return myFileType;
  }

  public String getAdditionalInfo() {
    return myAdditionalInfo;
  }
}
