// Stand-in for the host platform's com.intellij.openapi.diff.impl.settings.DiffPreviewProvider.
package com.intellij.openapi.diff.impl.settings;

import com.intellij.diff.contents.DiffContent;

/** Gives the sample texts that the diff color settings show; registered under com.intellij.diff.merge.preview. */
public abstract class DiffPreviewProvider {
  public abstract DiffContent[] createContents();
}
