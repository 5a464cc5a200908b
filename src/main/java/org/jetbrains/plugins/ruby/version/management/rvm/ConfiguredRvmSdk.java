/*
 * Immutable holder for an RVM ruby distribution name, an optional gemset and a source string,
 * which can join the name and gemset into one full name.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfiguredRvmSdk {
  @NotNull
  private final String mySdkDistName;
  @Nullable
  private final String myGemset;
  @NotNull
  private final String mySource;

  public ConfiguredRvmSdk(@NotNull String distName, @Nullable String gemset, @NotNull String source) {
    mySdkDistName = distName;
    myGemset = gemset;
    mySource = source;
  }

  @NotNull
  public String getSdkDistName() {
    return mySdkDistName;
  }

  @Nullable
  public String getGemset() {
    return myGemset;
  }

  @NotNull
  public String getSdkFullName() {
    // With a null gemset the full name is the dist name alone; otherwise RVMSupportUtil's
    // separator joins them.
    return mySdkDistName + (myGemset == null ? "" : RVMSupportUtil.getGemsetSeparator() + myGemset);
  }

  @NotNull
  public String getSource() {
    return mySource;
  }
}
