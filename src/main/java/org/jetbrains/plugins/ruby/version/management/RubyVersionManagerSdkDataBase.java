/*
 * Adds two optional string settings shared by version managers: a distribution id and a
 * version-manager path. Because of their @Tag annotations, the inherited XmlSerializer-based save
 * writes them under distribution-id and version-manager-path. copyTo copies both, and equals and
 * hashCode compare them. They start as null, the with-setters fill them and return self() for
 * chaining, and the getters fail fast when a value is read before it has been set or loaded.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RubyVersionManagerSdkDataBase<Data extends RubyVersionManagerSdkDataBase<Data>> extends RubyVersionManagerSdkData<Data> {

  @Tag("distribution-id")
  @Nullable
  protected String myDistributionId;
  @Tag("version-manager-path")
  @Nullable
  private String myVersionManagerPath;

  public RubyVersionManagerSdkDataBase(@NotNull final RubyVersionManagerHandler<Data> handler) {
    super(handler);
  }

  @Override
  @NotNull
  protected Data copyTo(@NotNull Data target) {
    // Assigning target to the base type allows access to its private myVersionManagerPath, which
    // is not reachable through the type variable Data.
    final RubyVersionManagerSdkDataBase<Data> base = target;
    base.myVersionManagerPath = myVersionManagerPath;
    base.myDistributionId = myDistributionId;
    return target;
  }

  @Override
  public boolean areGemsUserLocal() {
    // Default answer; subclasses may override it.
    return true;
  }

  @SuppressWarnings("NotNullFieldNotInitialized")
  @NotNull
  public String getVersionManagerPath() {
    // Throws NullPointerException naming the concrete class if the path was never set or loaded.
    return Objects.requireNonNull(myVersionManagerPath, "Getting before setting in " + getClass().getSimpleName());
  }

  public final boolean hasVersionManagerPath() {
    // Unlike the getter, this treats an empty string like null, so it can return false while
    // getVersionManagerPath returns an empty string.
    return StringUtil.isNotEmpty(myVersionManagerPath);
  }

  @NotNull
  public Data withVersionManagerPath(@NotNull String versionManagerPath) {
    myVersionManagerPath = versionManagerPath;

    return self();
  }

  @SuppressWarnings("NotNullFieldNotInitialized")
  @NotNull
  public String getDistributionId() {
    return Objects.requireNonNull(myDistributionId, "Getting before setting in " + getClass().getSimpleName());
  }

  @NotNull
  public Data withDistributionId(@NotNull String distributionId) {
    myDistributionId = distributionId;

    return self();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison means instances of two different subclasses with equal fields are
    // never equal, even though the handler itself is not compared.
    if (o == null || getClass() != o.getClass()) return false;

    final RubyVersionManagerSdkDataBase<?> that = (RubyVersionManagerSdkDataBase<?>)o;

    if (myDistributionId != null ? !myDistributionId.equals(that.myDistributionId) : that.myDistributionId != null) return false;
    if (myVersionManagerPath != null ? !myVersionManagerPath.equals(that.myVersionManagerPath) : that.myVersionManagerPath != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = myVersionManagerPath != null ? myVersionManagerPath.hashCode() : 0;
    // Combines the two fields with multiplier 31 to match equals; with both fields null the result
    // is 0.
    result = 31 * result + (myDistributionId != null ? myDistributionId.hashCode() : 0);
    return result;
  }

  @NotNull
  public static RubyVersionManagerSdkDataBase notNullFrom(@NotNull Sdk sdk) {
    // tryCast gives null for data of any other type, so such SDKs throw here just like SDKs that
    // have no data at all.
    return Objects.requireNonNull(ObjectUtils.tryCast(RubyVersionManagerSdkData.from(sdk), RubyVersionManagerSdkDataBase.class));
  }
}
