// Stand-in for the host platform's com.intellij.util.gist.PsiFileGist.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;

/** Data computed from a file's PSI and kept until the file changes. */
public interface PsiFileGist<Data> {
  Data getFileData(PsiFile file);
}
