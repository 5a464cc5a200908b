/*
 * Immutable pair of a ruby distribution name and an optional gemset, usable as a map or set key
 * because equality and hash cover both fields, with a null gemset treated as its own value.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RVMSdkInfo {
  private final String myRubyDistName;
  private final String myGemSet;

  public RVMSdkInfo(@Nullable final String gemSet,
                    @NotNull final String rubyDistName) {
    myRubyDistName = rubyDistName;
    myGemSet = gemSet;
  }

  public String getRubyDistName() {
    return myRubyDistName;
  }

  public String getGemSet() {
    return myGemSet;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RVMSdkInfo)) return false;

    final RVMSdkInfo that = (RVMSdkInfo) o;

    // A null gemset equals only another null gemset, so a distribution with no gemset never equals
    // the same distribution with one.
    if (myGemSet != null ? !myGemSet.equals(that.myGemSet) : that.myGemSet != null) return false;
    if (!myRubyDistName.equals(that.myRubyDistName)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myRubyDistName.hashCode();
    result = 31 * result + (myGemSet != null ? myGemSet.hashCode() : 0);
    return result;
  }
}
