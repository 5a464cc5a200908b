/*
 * Holds rbenv's data for a Ruby SDK: what the base class keeps plus an optional gemset name, which
 * the XML serializer stores under the tag gemset. RbenvVersionManagerHandler creates it, from and
 * notNullFrom look it up on an SDK, and withGemsetName changes this object and returns it so calls
 * can be chained. copyTo, equals and hashCode each extend the base class with the gemset name.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.version.management.GemsetSupporter;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkDataBase;

/**
 * rbenv's data of an SDK: the version (a folder under rbenv's versions) and, with the
 * rbenv-gemset plug-in, the gemset.
 */
public class RbenvSdkData extends RubyVersionManagerSdkDataBase<RbenvSdkData> implements GemsetSupporter {
  @Tag("gemset")
  @Nullable
  private String myGemsetName;

  RbenvSdkData(@NotNull final RbenvVersionManagerHandler handler) {
    super(handler);
  }

  @Contract("null -> null")
  @Nullable
  public static RbenvSdkData from(@Nullable final Sdk sdk) {
    final RubyVersionManagerSdkData<?> data = RubyVersionManagerSdkData.from(sdk);
    // An SDK whose version-manager data belongs to another manager, such as RVM, also gives null
    // here, not only a null SDK.
    return data instanceof RbenvSdkData ? (RbenvSdkData)data : null;
  }

  @NotNull
  public static RbenvSdkData notNullFrom(@NotNull final Sdk sdk) {
    return Objects.requireNonNull(from(sdk), () -> sdk + " is not an rbenv SDK");
  }

  @Nullable
  public String getGemsetName() {
    return myGemsetName;
  }

  @NotNull
  public RbenvSdkData withGemsetName(@Nullable final String gemsetName) {
    myGemsetName = gemsetName;
    return this;
  }

  @NotNull
  @Override
  protected RbenvSdkData copyTo(@NotNull final RbenvSdkData target) {
    return super.copyTo(target).withGemsetName(myGemsetName);
  }

  @NotNull
  @Override
  public String getPresentableText() {
    return "rbenv";
  }

  @NotNull
  @Override
  protected RbenvSdkData self() {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    // The cast runs only after super.equals(o) is true. The gemset names must then match as well,
    // and two null names count as equal.
    return super.equals(o) && Objects.equals(myGemsetName, ((RbenvSdkData)o).myGemsetName);
  }

  @Override
  public int hashCode() {
    // A null gemset hashes to 0, so an SDK with no gemset keeps 31 times the base hash, in line
    // with equals.
    return 31 * super.hashCode() + Objects.hashCode(myGemsetName);
  }
}
