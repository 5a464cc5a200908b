/*
 * Describes a gem found in a directory. The version shown to users is marked as bundled, and the
 * raw version is kept for getRealVersion.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemAdditionalInfo;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class FrozenGemInfo extends GemInfo {
  private static final String BUNDLED = "bundled";
  private final String myUnfrozenVersion;

  public FrozenGemInfo(@NotNull String name,@Nullable String version, @NotNull String url, boolean isGit, @Nullable String ref) {
    // Version "2.3.5" becomes "bundled(2.3.5)"; a null version becomes just "bundled".
    super(name, version != null ? BUNDLED + '(' + version + ')' : BUNDLED, url, null, Collections.emptySet(), null, false,
          GemAdditionalInfo.EMPTY_INFO, isGit, ref, true, Collections.singletonList("lib"));
    myUnfrozenVersion = version;
  }

  public String getUnfrozenVersion() {
    return myUnfrozenVersion;
  }

  @Override
  public String getRealVersion() {
    // Returns the raw version without the bundled marker, which may be null.
    return getUnfrozenVersion();
  }
}
