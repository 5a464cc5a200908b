/*
 * Finds an installed gem by name, optionally by exact version, or by a dependency requirement, for
 * a module or an SDK and module pair. Every lookup first gathers a gem collection from GemManager.
 * It then passes that collection to the predicate-based findGem, which scans it once and keeps the
 * matching gem with the highest version. Name and version lookups also skip null and invalid gems,
 * while dependency lookups leave matching entirely to GemDependency.isSatisfied.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.Function;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemSearchUtil {
  private static final Logger LOG = Logger.getInstance(GemSearchUtil.class);

  private GemSearchUtil() {
  }

  /**
   * A null gemVersion matches any version of the named gem, so only the name is compared.
   */
  public static boolean hasSameNameAndVersion(String gemName, @Nullable String gemVersion, GemInfo gem) {
    return Comparing.strEqual(gemName, gem.getName()) &&
           (gemVersion == null || Comparing.strEqual(gemVersion, gem.getVersion()));
  }

  @Nullable
  public static GemInfo findGemEx(@NotNull Module module, @NotNull String gemName) {
    return findGemEx(module, gemName, null);
  }

  @Nullable
  public static GemInfo findGemEx(@NotNull Module module, @NotNull String gemName, @Nullable String gemVersion) {
    // The module's own gem list is tried first; the SDK-wide list is only a fallback.
    Collection<GemInfo> gems = GemManager.getAllGems(module);
    GemInfo gem = findGem(gems, gemName, gemVersion);
    if (gem != null) return gem;
    // With a Gemfile present, a miss in the module's gems is final and the SDK's gems are never
    // searched.
    if (BundlerUtil.hasGemfile(module)) {
      return null;
    }
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return findGem(module, sdk, gemName, gemVersion);
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, @NotNull String gemName) {
    return findGem(module, gemName, null);
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, @NotNull String gemName, @Nullable String gemVersion) {
    Collection<GemInfo> gems = GemManager.getAllGems(module);
    return findGem(gems, gemName, gemVersion);
  }

  @Nullable
  public static GemInfo findGemByRequirement(@Nullable Module module, @Nullable Sdk sdk, @NotNull String gemName,
                                             @Nullable String gemRequirement) {
    // Without a requirement, this returns the highest valid version with that name; otherwise the
    // requirement string is parsed into a GemDependency, which the assert expects to succeed.
    if (gemRequirement == null) {
      return findGem(module, sdk, gemName);
    }
    else {
      GemDependency dependency = GemDependency.create(gemName, gemRequirement);
      assert dependency != null;
      return findGem(module, sdk, dependency);
    }
  }

  @Nullable
  public static GemInfo findGem(Collection<? extends GemInfo> gems, final String gemName, @Nullable final String gemVersion) {
    // Null entries and gems whose isValid is false are rejected before the highest-version pick.
    return findGem(gems, gemInfo -> gemInfo != null && hasSameNameAndVersion(gemName, gemVersion, gemInfo) && gemInfo.isValid());
  }

  @Nullable
  public static GemInfo findGem(Collection<? extends GemInfo> gems, final GemDependency dependency) {
    // No null or validity filtering happens here; whether a gem matches depends only on
    // isSatisfied.
    return findGem(gems, gemInfo -> dependency.isSatisfied(gemInfo));
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Module module, @Nullable final Sdk sdk, @NonNls @NotNull String gemName) {
    return findGem(module, sdk, gemName, null);
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Module module,
                                @Nullable final Sdk sdk,
                                @NonNls @NotNull String gemName, @NonNls @Nullable String gemVersion) {
    Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk, module);
    // The guard avoids building the message, which includes the whole gem collection, when debug
    // logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Searching for gem: gemName=" + gemName + "; gemVersion=" + gemVersion + "; module=" + module +
                "; sdk=" + sdk + "; allGems=" + gems);
    }
    return findGem(gems, gemName, gemVersion);
  }

  /**
   * Returns the gem with the highest version among those matching the condition.
   */
  @Nullable
  public static GemInfo findGem(Collection<? extends GemInfo> gems, Function<? super GemInfo,Boolean> condition) {
    // A null starting maximum lets the first matching gem win the first comparison.
    String maxGemVersion = null;
    GemInfo gem = null;
    for (GemInfo currentGem : gems) {
      String version = currentGem.getVersion();
      // VersionComparatorUtil compares version parts rather than plain text, so among matches 1.9,
      // 1.10 and 1.2 the gem with 1.10 is kept; because the test is strictly less-than, an equal
      // version later in the collection does not replace an earlier one.
      if (condition.fun(currentGem) && VersionComparatorUtil.compare(maxGemVersion, version) < 0) {
        gem = currentGem;
        maxGemVersion = version;
      }
    }
    return gem;
  }

  @Nullable
  public static GemInfo findGem(@Nullable Module module,
                                @Nullable Sdk rubySdk,
                                @NotNull GemDependency dependency) {
    return findGem(GemManager.getInstance().getAllGems(rubySdk, module), dependency);
  }

  @Nullable
  public static GemInfo findGem(@Nullable Module module, @NotNull GemDependency dependency) {
    // A null module yields null without asking GemManager for anything.
    return module != null ? findGem(GemManager.getAllGems(module), dependency) : null;
  }
}
