/*
 * Wraps one packaged .gem file and orders such files by the version read from the end of the file
 * name.
 */
package org.jetbrains.plugins.ruby.gem.application;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuiltGem implements Comparable<BuiltGem> {
  private final VirtualFile myBuiltGemFile;

  public BuiltGem(@NotNull VirtualFile builtGemFile) {
    myBuiltGemFile = builtGemFile;
  }

  public VirtualFile getBuiltGemFile() {
    return myBuiltGemFile;
  }

  @Override
  public int compareTo(BuiltGem o) {
    // VersionComparatorUtil compares version segments numerically, so "1.10.0" sorts after
    // "1.9.0".
    return VersionComparatorUtil.compare(getVersion(), o.getVersion());
  }

  @Nullable
  public String getVersion() {
    // The version is the text after the last hyphen of the name without extension:
    // "my-gem-1.2.0.gem" becomes "my-gem-1.2.0", then splits into "my", "gem" and "1.2.0", and
    // "1.2.0" is returned.
    final String fileName = myBuiltGemFile.getNameWithoutExtension();
    final String[] parts = fileName.split("-");
    return parts[parts.length - 1];
  }
}
