package org.jetbrains.plugins.ruby.ruby.sdk.jruby;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * JRuby specifics: its version in the version string ("jruby 9.2.9.0 (2.5.7) ..."), the Ruby
 * version it is compatible with, its language flags and its folders.
 */
public final class JRubySdkUtil {
  // An SDK's version string is the normalized one, where "jruby " became "ver."; JRuby's names its Java VM.
  @NonNls private static final Pattern JRUBY_VERSION = Pattern.compile("(?:.*?jruby\\s+|ver\\.(?=.*VM))([0-9][0-9A-Za-z.]*).*", Pattern.DOTALL);
  @NonNls private static final Pattern MRI_LIKE_VERSION =
    Pattern.compile("(?:.*?jruby\\s+|ver\\.(?=.*VM))[0-9][0-9A-Za-z.]*\\s*\\(\\D*([0-9]+(?:\\.[0-9]+)*).*", Pattern.DOTALL);
  @NonNls private static final String JRUBY_OPTS = "JRUBY_OPTS";
  @NonNls private static final String OBJECT_SPACE = "-X+O";
  /**
   * Versions comparing at or above this count as JRuby 9000 and later.
   */
  @NonNls private static final String JRUBY_9000 = "9.0.0.0.snapshot";

  private JRubySdkUtil() {
  }

  @Contract("null -> false")
  public static boolean isJRubySDK(@Nullable final Sdk sdk) {
    if (sdk == null) return false;
    // An SDK of another Ruby type still counts as JRuby when its interpreter is named like a JRuby
    // launcher.
    if (sdk.getSdkType() instanceof JRubySdkType) return true;
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    return data != null && JRubySdkType.isJRubyExecutable(data.getInterpreterPath(sdk));
  }

  /** "9.2.9.0" of a JRuby version string; null for other interpreters. */
  @Nullable
  public static String getJRubyShortVersion(@Nullable final String version) {
    if (version == null) return null;
    final Matcher matcher = JRUBY_VERSION.matcher(version);
    return matcher.matches() ? matcher.group(1) : null;
  }

  /** The Ruby version JRuby is compatible with ("2.5.7" of "jruby 9.2.9.0 (2.5.7) ..."). */
  @Nullable
  public static String getJRubyMRILikeShortVersion(@NotNull final String version) {
    final Matcher matcher = MRI_LIKE_VERSION.matcher(version);
    return matcher.matches() ? matcher.group(1) : null;
  }

  @Nullable
  private static String shortVersion(@Nullable final Sdk sdk) {
    return sdk == null ? null : getJRubyShortVersion(sdk.getVersionString());
  }

  /** JRuby 1.7 or later, which runs in 1.9 mode by default. */
  public static boolean isJRubyGreaterThan17(@Nullable final Sdk sdk) {
    final String version = shortVersion(sdk);
    // 1.7 itself counts, since the check is >= 0.
    return version != null && VersionComparatorUtil.compare(version, "1.7") >= 0;
  }

  /** Whether the SDK runs at a 1.9 or later language level. */
  public static boolean isJRubyGreaterEqual19(@Nullable final Sdk sdk) {
    // A non-JRuby SDK gives false whatever its level.
    return isJRubySDK(sdk) && !RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk).isLessThan(LanguageLevel.RUBY19);
  }

  /** JRuby before 9000 can be switched between language levels; later ones support one. */
  @NotNull
  public static LanguageLevel[] getSupportedLanguageLevels(@Nullable final Sdk sdk) {
    final String version = shortVersion(sdk);
    // Checked before the 1.7 test, which JRuby 9000 also passes. These versions offer only the
    // level the SDK already has.
    if (version != null && VersionComparatorUtil.compare(version, JRUBY_9000) >= 0) {
      return new LanguageLevel[]{RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk)};
    }
    if (isJRubyGreaterThan17(sdk)) {
      return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19, LanguageLevel.RUBY20};
    }
    // Also the answer for non-JRuby SDKs and for unknown versions.
    return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19};
  }

  /** JRuby's lib folder: beside the bin folder of its launcher (where a link to it, as Debian's /usr/bin/jruby, leads). */
  @NotNull
  public static String getLibPath(@NotNull final Sdk sdk) {
    final String interpreter = FileUtilRt.toSystemIndependentName(RubySdkAdditionalData.getInterpreterPathFor(sdk));
    File launcher = new File(interpreter);
    try {
      // Resolves links, so a launcher link leading into the JRuby install yields the install's lib
      // and not the link's neighbour.
      launcher = launcher.getCanonicalFile();
    }
    catch (IOException e) {
      // a path that cannot be resolved stays as it is
    }
    final File bin = launcher.getParentFile();
    final File home = bin != null ? bin.getParentFile() : null;
    // "/opt/jruby/bin/jruby" gives "/opt/jruby/lib". With no grandparent, home is null and the
    // result is the relative "lib".
    return FileUtilRt.toSystemIndependentName(new File(home, "lib").getPath());
  }

  /** URL of the standard library inside jruby.jar, on this machine. */
  @NotNull
  public static String getSourcesPathInJRubyJarFile(@NotNull final Sdk sdk, @Nullable final PathMappingSettings mappings) {
    String lib = getLibPath(sdk);
    // Mappings turn the interpreter-side path into this machine's.
    if (mappings != null) lib = mappings.convertToLocal(lib);
    return "jar://" + lib + "/jruby.jar!/META-INF/jruby.home/lib/ruby/stdlib";
  }

  /** Adds the class path to what JRuby's launcher reads from CLASSPATH. */
  public static void addJRubyClassPath(@NotNull final RubyCommandLine cmdLine, @Nullable final String classPath) {
    if (classPath == null || classPath.isEmpty()) return;
    final Map<String, String> env = cmdLine.getEnvironment();
    final String old = env.get("CLASSPATH");
    // Appends after an existing value using this machine's separator. A missing or empty value is
    // replaced.
    env.put("CLASSPATH", old == null || old.isEmpty() ? classPath : old + File.pathSeparator + classPath);
  }

  /** JRuby before 9000 is told which Ruby to be: --1.8, --1.9 or --2.0. */
  public static void specifyLanguageLevel(@NotNull final RubyCommandLine cmdLine, @NotNull final Sdk sdk) {
    final String version = shortVersion(sdk);
    // Nothing is added for an unknown version or for JRuby 9000 and later.
    if (version == null || VersionComparatorUtil.compare(version, JRUBY_9000) >= 0) return;
    final LanguageLevel level = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    // Levels above 2.0 add no flag.
    if (level == LanguageLevel.RUBY18) cmdLine.addParameter("--1.8");
    else if (level == LanguageLevel.RUBY19) cmdLine.addParameter("--1.9");
    else if (level == LanguageLevel.RUBY20) cmdLine.addParameter("--2.0");
  }

  /**
   * Tests and servers on JRuby need ObjectSpace; it is turned on through JRUBY_OPTS unless the
   * user set JRUBY_OPTS in the configuration.
   */
  public static void enableObjectSpaceIfNotOverriddenByUser(@NotNull final AbstractRubyRunConfigurationParams configuration) {
    // A run configuration's own SDK wins. Other params use the module's SDK, and with neither
    // nothing changes.
    final Sdk sdk = configuration instanceof AbstractRubyRunConfiguration
                    ? ((AbstractRubyRunConfiguration<?>)configuration).getSdk()
                    : configuration.getModule() != null ? ModuleRootManager.getInstance(configuration.getModule()).getSdk() : null;
    if (!isJRubySDK(sdk)) return;
    final Map<String, String> envs = configuration.getEnvs();
    // A JRUBY_OPTS the user set, even an empty one, is left as it is.
    if (envs.containsKey(JRUBY_OPTS)) return;
    // A new map is set rather than changing envs in place. Insertion order is kept.
    final Map<String, String> newEnvs = new java.util.LinkedHashMap<>(envs);
    newEnvs.put(JRUBY_OPTS, OBJECT_SPACE);
    configuration.setEnvs(newEnvs);
  }
}
