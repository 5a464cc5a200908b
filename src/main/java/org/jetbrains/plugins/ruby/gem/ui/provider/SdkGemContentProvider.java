/*
 * Supplies a gem table with the gems of one SDK, asking GemUtil to pack them on every call instead
 * of caching a result. Equality and hash depend only on the SDK, so two providers for the same SDK
 * are equal; a null SDK is handled and hashes to zero.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;

public class SdkGemContentProvider implements GemTableContentProvider {
  private final Sdk mySdk;

  public SdkGemContentProvider(final Sdk sdk) {
    mySdk = sdk;
  }

  public List<List<GemInfo>> getPackedGems() {
    return GemUtil.getPackedGems(mySdk);
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final SdkGemContentProvider that = (SdkGemContentProvider)o;

    if (mySdk != null ? !mySdk.equals(that.mySdk) : that.mySdk != null) return false;

    return true;
  }

  public int hashCode() {
    return mySdk != null ? mySdk.hashCode() : 0;
  }
}
