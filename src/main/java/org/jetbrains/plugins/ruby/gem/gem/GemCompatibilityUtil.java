/*
 * Keeps a table of constraints per gem, each pairing a Ruby version condition with the newest gem
 * version usable under it. getTopCompatibleVersion takes the highest such gem version among the
 * constraints the Ruby version meets, but reports it only when some constraint for that gem is not
 * met. createDependency turns that result into an exact pin or an unbounded dependency.
 * prependWithExplicitDependencies uses createDependency to put pinned dependencies of rails ahead
 * of the requested ones for older Ruby language levels.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubyVersionUtil;

public class GemCompatibilityUtil {
  private static final Logger LOG = Logger.getInstance(GemCompatibilityUtil.class);
  // gem name -> max gem versions usable with the ruby versions matching each constraint
  private static final MultiMap<String, Constraint> CONSTRAINTS = new MultiMap<>();

  static {
    // BUNDLER
    CONSTRAINTS.putValue("bundler", new Constraint(">=", "0", "1.0.22"));
    CONSTRAINTS.putValue("bundler", new Constraint(">=", "1.8.7", "1.17.3"));
    CONSTRAINTS.putValue("bundler", new Constraint(">=", "2.3.0", "2.0.2"));

    // RAKE
    CONSTRAINTS.putValue("rake", new Constraint(">=", "0", "0.9.2"));
    CONSTRAINTS.putValue("rake", new Constraint(">=", "1.8.6", "10.1.1"));
    CONSTRAINTS.putValue("rake", new Constraint(">=", "1.9", "10.2.1"));
    // Entry order inside a gem does not matter, since the result is the highest gem version by
    // version comparison, not the last entry matched.
    CONSTRAINTS.putValue("rake", new Constraint(">=", "1.8.7", "10.5.0"));
    CONSTRAINTS.putValue("rake", new Constraint(">=", "1.9.3", "12.2.1"));
    CONSTRAINTS.putValue("rake", new Constraint(">=", "2.0.0", "12.3.3"));
    CONSTRAINTS.putValue("rake", new Constraint(">=", "2.2", "13.0.0"));

    // RAILS
    CONSTRAINTS.putValue("rails", new Constraint(">=", "0", "2.3.18"));
    CONSTRAINTS.putValue("rails", new Constraint(">=", "1.8.7", "3.2.22.5"));
    CONSTRAINTS.putValue("rails", new Constraint(">=", "1.9.3", "4.2.11.1"));
    CONSTRAINTS.putValue("rails", new Constraint(">=", "2.2.2", "5.2.3"));
    CONSTRAINTS.putValue("rails", new Constraint(">=", "2.5.0", "6.0.0"));

    // RUBOCOP
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "0", "0.5.0"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "1.9.2", "0.24.1"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "1.9.3", "0.41.2"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "2.0.0", "0.50.0"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "2.1.0", "0.57.2"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "2.2.0", "0.64.0"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "2.2.2", "0.68.1"));
    CONSTRAINTS.putValue("rubocop", new Constraint(">=", "2.3.0", "0.75.0"));

    // STANDARD
    CONSTRAINTS.putValue("standard", new Constraint(">=", "0", "0.1.4"));

    // PUPPET
    CONSTRAINTS.putValue("puppet", new Constraint(">=", "0", "4.4.2"));
    CONSTRAINTS.putValue("puppet", new Constraint(">=", "1.9.3", "5.5.16"));
    CONSTRAINTS.putValue("puppet", new Constraint(">=", "2.3.0", "6.10.0"));

    // RUBYGEMS-UPDATE
    CONSTRAINTS.putValue("rubygems-update", new Constraint(">=", "0", "1.0.0"));
    // These two use a strict bound, unlike the ">=" entries around them.
    CONSTRAINTS.putValue("rubygems-update", new Constraint(">", "1.8.2", "1.0.1"));
    CONSTRAINTS.putValue("rubygems-update", new Constraint(">", "1.8.3", "1.5.0"));
    CONSTRAINTS.putValue("rubygems-update", new Constraint(">=", "1.8.7", "2.7.10"));
    CONSTRAINTS.putValue("rubygems-update", new Constraint(">=", "2.3.0", "3.0.6"));

    // PARALLEL
    CONSTRAINTS.putValue("parallel", new Constraint(">=", "0", "1.3.3.1"));
    CONSTRAINTS.putValue("parallel", new Constraint(">=", "1.9.3", "1.13.0"));
    CONSTRAINTS.putValue("parallel", new Constraint(">=", "2.2", "1.18.0"));

    // RAINBOW
    CONSTRAINTS.putValue("rainbow", new Constraint(">=", "0", "1.99.2"));
    CONSTRAINTS.putValue("rainbow", new Constraint(">=", "1.9.2", "2.2.2"));
    CONSTRAINTS.putValue("rainbow", new Constraint(">=", "2.1.0", "3.0.0"));

    // SPROCKETS
    CONSTRAINTS.putValue("sprockets", new Constraint(">=", "0", "2.12.5"));
    CONSTRAINTS.putValue("sprockets", new Constraint(">=", "1.9.3", "3.7.2"));
    CONSTRAINTS.putValue("sprockets", new Constraint(">=", "2.5.0", "4.0.0"));

    // I18N
    CONSTRAINTS.putValue("i18n", new Constraint(">=", "0", "0.6.11"));
    CONSTRAINTS.putValue("i18n", new Constraint(">=", "1.9.3", "0.9.5"));
    CONSTRAINTS.putValue("i18n", new Constraint(">=", "2.0.0", "1.5.1"));
    CONSTRAINTS.putValue("i18n", new Constraint(">=", "2.3.0", "1.7.0"));

    // NOKOGIRI
    CONSTRAINTS.putValue("nokogiri", new Constraint(">=", "0", "1.4.7"));
    CONSTRAINTS.putValue("nokogiri", new Constraint(">=", "1.8.7", "1.5.11"));
    CONSTRAINTS.putValue("nokogiri", new Constraint(">=", "1.9.2", "1.6.8.1"));
    CONSTRAINTS.putValue("nokogiri", new Constraint(">=", "2.1.0", "1.9.1"));
    CONSTRAINTS.putValue("nokogiri", new Constraint(">=", "2.3.0", "1.10.4"));

    // NIO4R
    CONSTRAINTS.putValue("nio4r", new Constraint(">=", "0", "1.2.1"));
    CONSTRAINTS.putValue("nio4r", new Constraint(">=", "2.2.2", "2.3.1"));
    CONSTRAINTS.putValue("nio4r", new Constraint(">=", "2.3", "2.5.2"));

    // MINITEST
    CONSTRAINTS.putValue("minitest", new Constraint(">=", "0", "5.12.0"));
    // Minitest's later entries use the "~>" bound, so whether they apply depends on how
    // GemDependency.compareVersions treats it.
    CONSTRAINTS.putValue("minitest", new Constraint("~>", "2.3", "5.12.1"));
    CONSTRAINTS.putValue("minitest", new Constraint("~>", "2.2", "5.12.2"));

    // RACK
    CONSTRAINTS.putValue("rack", new Constraint(">=", "0", "1.6.11"));
    CONSTRAINTS.putValue("rack", new Constraint(">=", "2.2.2", "2.0.7"));

    // RSPEC
    CONSTRAINTS.putValue("rspec", new Constraint(">=", "0", "3.9.0"));

    // CUCUMBER
    CONSTRAINTS.putValue("cucumber", new Constraint(">=", "0", "1.3.20"));
    CONSTRAINTS.putValue("cucumber", new Constraint(">=", "1.9.3", "3.0.0"));
    CONSTRAINTS.putValue("cucumber", new Constraint(">=", "2.1", "3.0.1"));
    CONSTRAINTS.putValue("cucumber", new Constraint(">=", "2.2", "3.1.2"));

    // ACTIVESUPPORT
    CONSTRAINTS.putValue("activesupport", new Constraint(">=", "0", "2.3.18"));
    CONSTRAINTS.putValue("activesupport", new Constraint(">=", "1.8.7", "3.2.22.5"));
    CONSTRAINTS.putValue("activesupport", new Constraint(">=", "1.9.3", "4.2.11.1"));
    CONSTRAINTS.putValue("activesupport", new Constraint(">=", "2.2.2", "5.2.3"));
    CONSTRAINTS.putValue("activesupport", new Constraint(">=", "2.5.0", "6.0.0"));
  }

  public static Collection<GemDependency> prependWithExplicitDependencies(@NotNull Sdk sdk,
                                                                          @NotNull Collection<? extends GemDependency> dependencies) {
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);

    // A LinkedHashSet keeps the prepended entries first, and a dependency equal to an earlier one
    // keeps only its first position.
    Set<GemDependency> requirements = new LinkedHashSet<>();
    for (GemDependency dependency : dependencies) {
      String dependencyName = dependency.getName();
      // Only a rails dependency triggers prepending; other names pass through unchanged.
      if ("rails".equals(dependencyName)) {
        // The three level checks are independent, so a level below RUBY22 gets all seven gems:
        // rack and sprockets, then bundler, i18n, nokogiri and nio4r, then minitest.
        if (languageLevel.isLessThan(LanguageLevel.RUBY25)) {
          LOG.debug("Prepending rack, sprockets for rails: " + sdk);
          requirements.addAll(createDependency(sdk, "rack"));
          requirements.addAll(createDependency(sdk, "sprockets"));
        }

        if (languageLevel.isLessThan(LanguageLevel.RUBY23)) {
          LOG.debug("Prepending bundler, i18n, nokogiri, nio4r for rails: " + sdk);
          requirements.addAll(createDependency(sdk, "bundler"));
          requirements.addAll(createDependency(sdk, "i18n"));
          requirements.addAll(createDependency(sdk, "nokogiri"));
          requirements.addAll(createDependency(sdk, "nio4r"));
        }

        if (languageLevel.isLessThan(LanguageLevel.RUBY22)) {
          LOG.debug("Prepending minitest for rails: " + sdk);
          requirements.addAll(createDependency(sdk, "minitest"));
        }
      }
    }

    // The requested dependencies follow the prepended ones; one equal to an already-prepended
    // entry keeps its earlier place.
    requirements.addAll(dependencies);

    return requirements;
  }

  @NotNull
  public static List<GemDependency> createDependency(@NotNull Sdk sdk, @NotNull String gemName) {
    final String topCompatibleVersion = getTopCompatibleVersion(sdk, gemName);
    // No top version gives an unbounded dependency; otherwise the gem is pinned, e.g. rails on
    // Ruby 2.3.0 becomes EQUAL 5.2.3.
    final Pair<GemDependency.Bound, String> bound = topCompatibleVersion == null
                                                    ? GemDependency.BOUND_ANY
                                                    : Pair.create(GemDependency.Bound.EQUAL, topCompatibleVersion);
    // Returned as a one-element list so callers can pass it straight to addAll.
    return Collections.singletonList(GemDependency.any(gemName, bound));
  }

  @Nullable
  public static String getTopCompatibleVersion(@NotNull Sdk sdk, @NotNull String gemName) {
    String version = sdk.getVersionString();
    // An SDK without a version string cannot be matched against the table, so the caller gets an
    // unbounded dependency.
    if (version == null) {
      return null;
    }
    // The table is compared against the short form of the SDK version string.
    final String rubyVersion = RubyVersionUtil.getShortVersion(version);
    return getTopCompatibleVersion(rubyVersion, gemName);
  }

  @VisibleForTesting
  @Nullable
  public static String getTopCompatibleVersion(@NotNull String rubyVersion, @NotNull String gemName) {
    // a version is reported only if at least one constraint excludes the given ruby version
    String maxAvailable = null;
    boolean hasUnavailable = false;
    // A gem name that is not in the table has no constraints, so the result is null.
    for (Constraint constraint : CONSTRAINTS.get(gemName)) {
      if (!constraint.satisfies(rubyVersion)) {
        hasUnavailable = true;
      } else {
        if (maxAvailable == null || VersionComparatorUtil.compare(maxAvailable, constraint.maxGemVersion) < 0) {
          maxAvailable = constraint.maxGemVersion;
        }
      }
    }
    // For rails on Ruby 2.3.0 the 2.5.0 entry fails while the others hold, giving 5.2.3; when
    // every entry holds, or none does, the result is null and no pin is added.
    String topCompatbleVersion = (hasUnavailable && maxAvailable != null) ? maxAvailable : null;
    LOG.debug("Detected compatibility for "  + gemName + "; ruby version " + rubyVersion + "; as " + topCompatbleVersion);
    return topCompatbleVersion;
  }

  /**
   * One row of the table: a bound parsed from its operator string, the Ruby version it compares
   * against, and the newest gem version allowed when it holds.
   */
  private static class Constraint {
    private final GemDependency.Bound rubyVersionBound;
    private final String rubyVersion;
    private final String maxGemVersion;

    private Constraint(@NotNull String rubyVersionBound, @NotNull String rubyVersion, @NotNull String maxGemVersion) {
      this.rubyVersionBound = GemDependency.Bound.getBound(rubyVersionBound);
      this.rubyVersion = rubyVersion;
      this.maxGemVersion = maxGemVersion;
    }

    private boolean satisfies(@NotNull String rubyVersion) {
      // Passes the checked Ruby version first and the table's Ruby version second, with this row's
      // bound.
      return GemDependency.compareVersions(rubyVersion, this.rubyVersion, rubyVersionBound);
    }
  }
}
