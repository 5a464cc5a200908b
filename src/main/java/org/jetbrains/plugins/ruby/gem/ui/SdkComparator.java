/*
 * Sorts SDKs by descending version, breaks ties by name ignoring case, and puts null SDKs last;
 * sortSdks applies this order to a copy of the given collection.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Orders Ruby SDKs for the user: the newest version first, then by name.
 */
public final class SdkComparator {
  public static final Comparator<Sdk> SDK_COMPARATOR = SdkComparator::compareSdks;

  private SdkComparator() {
  }

  public static int compareSdks(@Nullable Sdk sdk1, @Nullable Sdk sdk2) {
    if (sdk1 == sdk2) return 0;
    if (sdk1 == null) return 1;
    if (sdk2 == null) return -1;
    // The arguments are swapped to get descending order: for versions 3.0.0 and 2.7.1, the 3.0.0
    // SDK comes first.
    int byVersion = VersionComparatorUtil.compare(sdk2.getVersionString(), sdk1.getVersionString());
    if (byVersion != 0) return byVersion;
    // String.valueOf turns a null name into the text null, so such an SDK sorts as that word.
    return String.valueOf(sdk1.getName()).compareToIgnoreCase(String.valueOf(sdk2.getName()));
  }

  @NotNull
  public static List<Sdk> sortSdks(@NotNull Collection<? extends Sdk> sdks) {
    List<Sdk> result = new ArrayList<>(sdks);
    result.sort(SDK_COMPARATOR);
    return result;
  }
}
