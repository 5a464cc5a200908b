/*
 * Per-SDK data for an interpreter used without a version manager: it holds nothing beyond its
 * handler, so copyTo returns the target unchanged, gems are never user-local, and the display text
 * is fixed.
 */
package org.jetbrains.plugins.ruby.version.management.system;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;

public class RubySystemData extends RubyVersionManagerSdkData<RubySystemData> {

  RubySystemData(@NotNull RubySystemVersionManagerHandler handler) {
    super(handler);
  }

  @NotNull
  @Override
  protected RubySystemData copyTo(@NotNull RubySystemData data) {
    return data;
  }

  @NotNull
  @Override
  protected RubySystemData self() {
    return this;
  }

  @Override
  public boolean areGemsUserLocal() {
    return false;
  }

  @Override
  @NotNull
  public String getPresentableText() {
    return "System Ruby";
  }
}
