// Stand-in for the host platform's com.intellij.openapi.diff.impl.settings.DiffPreviewProvider.
package com.intellij.openapi.diff.impl.settings;

import com.intellij.diff.contents.DiffContent;

/** Gives the sample texts that the diff color settings show; registered under com.intellij.diff.merge.preview. */
public abstract class DiffPreviewProvider {
  public abstract DiffContent[] createContents();

  /** The left, center and right texts as contents of the file type. */
  protected static DiffContent[] createContent(String left, String center, String right, com.intellij.openapi.fileTypes.FileType fileType) {
    return new DiffContent[]{new DiffContent(left, fileType), new DiffContent(center, fileType), new DiffContent(right, fileType)};
  }
}
