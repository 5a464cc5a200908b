// Stand-in for the host platform's com.intellij.diff.contents.DiffContent.
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;

/** One side of a diff: its text and the file type it is shown as. */
public class DiffContent {
  private final String myText;
  private final FileType myFileType;

  public DiffContent(String text, FileType fileType) {
    myText = text;
    myFileType = fileType;
  }

  public String getText() {
    return myText;
  }
}
