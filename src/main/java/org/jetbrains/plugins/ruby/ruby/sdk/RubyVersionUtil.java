/*
 * Reads a Ruby interpreter's version by running it with a short script, checks the process output
 * for failure signs, and rewrites the raw description into a shorter normalized string that starts
 * with "ver." for MRI and JRuby. That string is then parsed for patch level, short version and
 * language level. When the interpreter cannot be run, similar strings are built from SDK names, so
 * the same parsers work without a process. The only shared state is the normalized version cached
 * in the SDK's additional data, and it is written only for auto-refreshable SDKs.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.SdkRefresher;

public class RubyVersionUtil {
  /**
   * Prints the description on the first output line and the patch level on the second;
   * getFullVersion reads the lines in that order.
   */
  private static final List<String> RUBY_SDK_VERSION_SCRIPT = Arrays.asList("-e", "puts RUBY_DESCRIPTION.strip; puts RUBY_PATCHLEVEL.to_s");
  public static final String JRUBY_9000 = "9.0.0.0.snapshot";
  @NonNls public static final String GET_PATCHLEVEL_SCRIPT = "print(defined?(RUBY_PATCHLEVEL) ? RUBY_PATCHLEVEL : 0)";
  protected static final Logger LOG = Logger.getInstance(RubySdkType.class);

  @NonNls private static final String MAGLEV_VERSION_SIGNATURE = "maglev";
  @NonNls private static final String RUBINIUS_VERSION_SIGNATURE = "rubinius";
  private static final Pattern RUBINIUS_VERSION_PATTERN = Pattern.compile("rubinius\\s*([0-9]+(\\.[0-9A-z]+)*)\\s*.*");
  @NonNls private static final String MACRUBY_VERSION_SIGNATURE = "macruby";
  @NonNls private static final String IRONRUBY_VERSION_SIGNATURE = "ir";

  private static final TreeMap<String, String> FAKE_JRUBY_VERSIONS_LADDER = new TreeMap<>(
      ContainerUtil.newHashMap(Arrays.asList("0", "1.6", "1.7", "9.0.0.0", "9.1.0.0", "9.2.0.0"),
                               Arrays.asList("1.8.0", "1.9.0", "1.9.3", "2.2.0", "2.3.0", "2.5.0")));

  private RubyVersionUtil() {
  }

  @Nullable
  public static String extractPlatformFromVersion(final @Nullable String version) {
    if (version == null) {
      return null;
    }
    // For "... [x86_64-linux]" the text between the first '[' and the first ']' is returned,
    // giving "x86_64-linux"; without both brackets the result is null.
    final int os_info_start = version.indexOf('[');
    final int os_info_end = version.indexOf(']');
    if (os_info_start != -1 && os_info_end != -1) {
      return version.substring(os_info_start + 1, os_info_end);
    }
    return null;
  }

  @Nullable
  static String getFullVersion(@Nullable final Sdk sdk, @NotNull NullableConsumer<? super String> validationCallback) {
    if (sdk == null) {
      return null;
    }

    SdkAdditionalData sdkData = sdk.getSdkAdditionalData();
    RubyRunner runner;
    String sdkHome;
    // A cached normalized string is returned without starting a process; otherwise the interpreter
    // path and runner come from the Ruby-specific data, or from the home path with a local runner.
    if (sdkData instanceof RubySdkAdditionalData) {
      RubySdkAdditionalData rubySdkData = (RubySdkAdditionalData) sdkData;
      String versionString = rubySdkData.getNormalizedVersionString();
      if (versionString != null) {
        return versionString; // cached normalized version
      }
      sdkHome = rubySdkData.getInterpreterPath(sdk);
      runner = rubySdkData.getRunner(null);
    }
    else {
      sdkHome = sdk.getHomePath();
      assert sdkHome != null;
      runner = RubyLocalRunner.getRunner(null);
    }

    String fullVersion = null;
    try {
      fullVersion = getFullVersion(runner, sdkHome, true, validationCallback);
    }
    catch (ExecutionException e) {
      // A failed launch is logged and the method continues with a null version.
      LOG.error(e);
    }
    if (sdkData instanceof RubySdkAdditionalData) {
      // The result is stored only for auto-refreshable SDKs, and a null result is stored as well,
      // so other SDKs run the script again on every call.
      if ((SdkRefresher.isAutoRefreshable(sdk))) {
        ((RubySdkAdditionalData)sdkData).setNormalizedVersionString(fullVersion);
      }
    }
    return fullVersion;
  }

  @Nullable
  public static String getFullVersion(@NotNull RubyRunner runner, @NotNull String sdkHome, boolean doNormalize) throws ExecutionException {
    return getFullVersion(runner, sdkHome, doNormalize, RubySdkType.DEFAULT_SDK_VALIDATION_CALLBACK);
  }

  @Nullable
  static String getFullVersion(@NotNull RubyRunner runner,
                               @NotNull String sdkHome,
                               boolean doNormalize,
                               @NotNull NullableConsumer<? super String> validationCallback) throws ExecutionException {
    ProcessOutput output = runner.execute(
      RubyRunnerExecutionContext.create(sdkHome, RUBY_SDK_VERSION_SCRIPT).inSameThread(RubyRunner.DEFAULT_EXECUTION_TIMEOUT,
                                                                                       RBundle.message("ruby.fetching.version")));
    if (output == null) {
      return null;
    }
    // Validation and normalization look only at the first line; the second line is used below for
    // the patch level.
    String version = getSDKVersionByOutput(output, doNormalize, validationCallback);
      
    String sdkAttributesText = output.getStdout();
    String[] versionAndPatchLevel = sdkAttributesText.split("\n");
    if (doNormalize && versionAndPatchLevel.length > 1) {
      String patchLevel = getPatchLevelFromText(versionAndPatchLevel[1]);
      // For stdout "ruby 2.6.3p62 (revision 67580) [x86_64-linux]\n62" the normalized first line
      // is "ver.2.6.3p62 (revision 67580)", and " p62" is appended because "62" is an integer.
      return (!StringUtil.isEmpty(patchLevel)) ? version + " p" + patchLevel : version;
    }
    else {
      return version;
    }
  }

  /**
   * @return true if output is ok
   */
  private static boolean validateSDKVersionOutput(@NotNull ProcessOutput output, @NotNull NullableConsumer<? super String> validationCallback) {
    final String versionText = output.getStdout();
    // Output that mentions JAVA_HOME is treated as a failure whatever the exit code, and the whole
    // stdout goes to the callback.
    if (versionText.contains("JAVA_HOME")) {
      validationCallback.consume(versionText);
      return false;
    }
    if (!StringUtil.isEmpty(output.getStderr())) {
      String message = output.getStderr();
      if (message.contains("jdb was unexpected at this time.")) {
        message += RBundle.message("sdk.error.old.x64");
      }
      // Stderr fails validation only together with a non-zero exit code or a timeout; with exit
      // code 0 it is only logged and the output is accepted.
      if (output.getExitCode() != 0 || output.isTimeout()) {
        validationCallback.consume(message);
        return false;
      }
      else {
        LOG.warn("Unexpected output in stderr: " + message);
      }
    }
    return true;
  }

  @Nullable
  static String getSDKVersionByOutput(@NotNull ProcessOutput output,
                                      boolean doNormalize,
                                      @NotNull NullableConsumer<? super String> validationCallback) {
    final String[] lines = output.getStdout().split("\n");
    // Splitting drops trailing empty strings, so this case is reached when stdout holds only
    // newlines, such as "\n"; an empty stdout still gives one empty line.
    if (lines.length == 0) {
      return null;
    }

    if (!validateSDKVersionOutput(output, validationCallback)) {
      return null;
    }
    String versionText = lines[0];
    return doNormalize ? normalizeSdkVersionText(versionText) : versionText;
  }

  @Nullable
  public static String getPatchLevel(@NotNull RubyRunner runner, @NotNull String sdkHome) throws IOException, ExecutionException {
    // The script prints 0 when RUBY_PATCHLEVEL is not defined, so a valid run normally yields an
    // integer string.
    final ProcessOutput output = runner.executeInSameThread(
      RubyRunnerExecutionContext.create(RunnerUtil.collectCommands(sdkHome, GET_PATCHLEVEL_SCRIPT)));
    final String patchLevelText = output.getStdout();
    if (!validateSDKVersionOutput(output, RubySdkType.DEFAULT_SDK_VALIDATION_CALLBACK)) {
      return null;
    }
    return getPatchLevelFromText(patchLevelText);
  }
  
  @Nullable
  public static String getPatchLevelFromText(String patchLevelText) {
    // Any text that is not an integer becomes null, so callers can test for a patch level with a
    // single null check.
    return TextUtil.isInteger(patchLevelText) ? patchLevelText : null;
  }

  public static String getPatchLevel(@NotNull String normalizedVersion) {
    // The last 'p' is used, so "ver.2.6.3p62 (revision 67580) p62" yields "62". If no digit
    // follows that 'p', as in "ver.2.6.3preview", the result is the empty string and not null. A
    // 'p' at index 0 or no 'p' at all gives null.
    int lastP = normalizedVersion.lastIndexOf('p');
    if (lastP > 0) {
      StringBuilder result = new StringBuilder();
      for(int i = lastP + 1; i < normalizedVersion.length() && StringUtil.isDecimalDigit(normalizedVersion.charAt(i)); i++) {
        result.append(normalizedVersion.charAt(i));
      }
      return result.toString();
    }
    return null;
  }

  static LanguageLevel extractLanguageLevelFromVersion(String version) {
    if (version == null) {
      return LanguageLevel.DEFAULT;
    }

    // Rubinius is checked first, and a short version of "2.0.0pre" or later maps to RUBY21.
    if (isRubinius(version) && VersionComparatorUtil.compare(getRubiniusShortVersion(version), "2.0.0pre") >= 0) {
      return LanguageLevel.RUBY21;
    }

    // The JRuby thresholds go from newest to oldest, so the first match gives the highest level it
    // qualifies for; the MRI checks below follow the same order.
    if (VersionComparatorUtil.compare(JRubySdkUtil.getJRubyShortVersion(version), "9.2.0.0") >= 0) {
      return LanguageLevel.RUBY25;
    }

    if (VersionComparatorUtil.compare(JRubySdkUtil.getJRubyShortVersion(version), "9.1.0.0") >= 0) {
      return LanguageLevel.RUBY23;
    }

    if (VersionComparatorUtil.compare(JRubySdkUtil.getJRubyShortVersion(version), "9.0.0.0.snapshot") >= 0) {
      return LanguageLevel.RUBY22;
    }

    // For "ver.2.6.3p0" the short version is "2.6.3", which is below "2.7.0" but at least "2.6.0",
    // so the result is RUBY26.
    String mriShortVersion = getMriShortVersion(version);

    if (VersionComparatorUtil.compare(mriShortVersion, "2.7.0") >= 0) {
      return LanguageLevel.RUBY27;
    }
    
    if (VersionComparatorUtil.compare(mriShortVersion, "2.6.0") >= 0) {
      return LanguageLevel.RUBY26;
    }
    
    if (VersionComparatorUtil.compare(mriShortVersion, "2.5.0") >= 0) {
      return LanguageLevel.RUBY25;
    }

    if (VersionComparatorUtil.compare(mriShortVersion, "2.4.0") >= 0) {
      return LanguageLevel.RUBY24;
    }
    if (VersionComparatorUtil.compare(mriShortVersion, "2.3.0") >= 0) {
      return LanguageLevel.RUBY23;
    }
    if (VersionComparatorUtil.compare(mriShortVersion, "2.2.0") >= 0) {
      return LanguageLevel.RUBY22;
    }
    if (VersionComparatorUtil.compare(mriShortVersion, "2.1.0") >= 0) {
      return LanguageLevel.RUBY21;
    }

    // Versions below 2.1 are found by substring search anywhere in the text, so these branches
    // need no parsable short version.
    if (version.contains("2.0.")) {
      return LanguageLevel.RUBY20;
    }
    else if (version.contains("1.9.")) {
      return LanguageLevel.RUBY19;
    }
    else if (version.contains("1.8.")) {
      return LanguageLevel.RUBY18;
    }
    return LanguageLevel.DEFAULT;
  }

  @NotNull
  static LanguageLevel extractLanguageLevelFromSdkName(@NotNull String sdkName) {
    @NotNull final LanguageLevel languageLevel = extractLanguageLevelFromVersion(createFakeVersionStringFromSdkName(sdkName));
    assert languageLevel != null;
    return languageLevel;
  }

  @NotNull
  static String createFakeVersionStringFromSdkName(@NotNull String sdkName) {
    // Version-manager prefixes are stripped one after another, and only the first word is kept, so
    // "rbenv: 2.6.3 extra" becomes "2.6.3".
    sdkName = StringUtil.trimStart(sdkName, "RVM:").trim();
    sdkName = StringUtil.trimStart(sdkName, "rbenv:").trim();
    sdkName = StringUtil.trimStart(sdkName, "chruby:").trim();
    sdkName = StringUtil.trimStart(sdkName, "asdf:").trim();


    int spaceAfter = sdkName.indexOf(' ');
    if (spaceAfter != -1) {
      sdkName = sdkName.substring(0, spaceAfter);
    }
    String suffix = "";
    int i;
    if ((i = sdkName.indexOf("jruby-")) != -1) {
      sdkName = sdkName.substring(i + "jruby-".length());
      Map.Entry<String, String> appropriateMRIVersionEntry = FAKE_JRUBY_VERSIONS_LADDER.floorEntry(sdkName);
      String mriVersion = appropriateMRIVersionEntry != null ? appropriateMRIVersionEntry.getValue() : "1.1.1";
      suffix = " (" + mriVersion + ") VM";
    }
    else if ((i = sdkName.indexOf("ruby-")) != -1) {
      sdkName = sdkName.substring(i + "ruby-".length());
    }
    else if ((i = sdkName.indexOf("rbx-")) != -1) {
      // Rubinius names return at once in the form RUBINIUS_VERSION_PATTERN matches, so "rbx-3.100"
      // gives "rubinius 3.100 p0".
      return "rubinius " + sdkName.substring(i + "rbx-".length()) + " p0";
    }
    // Anything after the first '-' is dropped, so "2.6.3-dev" becomes "2.6.3". The appended "p0"
    // gives getMriShortVersion the 'p' it needs.
    i = sdkName.indexOf('-');
    if (i > 0) {
      sdkName = sdkName.substring(0, i);
    }
    return "ver." + sdkName + "p0" + suffix;
  }

  static String normalizeSdkVersionText(final String rawVersionText) {
    // Parenthesized groups that are left next to each other are merged by the following replace,
    // for example ") (" becomes ", ".
    String presentableVersion = rawVersionText.replaceFirst(" patchlevel \\d+\\s*\\)", ")");
    presentableVersion = presentableVersion.replace(") (", ", ");

    // Everything from the platform bracket onward is cut off, so "ruby 2.6.3p62 (revision 67580)
    // [x86_64-linux]" becomes "ruby 2.6.3p62 (revision 67580) " before the prefix is rewritten to
    // "ver.".
    final int os_info_start = presentableVersion.indexOf('[');
    if (os_info_start != -1) {
      presentableVersion = presentableVersion.substring(0, os_info_start);
    }

    presentableVersion = presentableVersion.replaceFirst("\\d{4}-\\d{2}-\\d{2}", "");
    presentableVersion = presentableVersion.replaceAll("\\(\\)", ""); // remove empty parentheses
    presentableVersion = presentableVersion.replaceAll("\\s\\s+", " "); // remove double spaces
    presentableVersion = presentableVersion.replaceFirst("^j?ruby ", "ver.");

    presentableVersion = presentableVersion.replaceFirst("^IronRuby", "IR");

    presentableVersion = presentableVersion.replaceFirst("\\sversion\\s+", " ver.");

    presentableVersion = presentableVersion.trim();

    return presentableVersion;
  }

  public static boolean isVersionGreaterOrEqual(@NotNull Sdk sdk, @NotNull String requiredVersionString) {
    String versionString = sdk.getVersionString();
    // An SDK without a version string makes both this method and isVersionLesser return false, so
    // the two are not exact opposites.
    if(versionString == null) {
      return false;
    }
    return VersionComparatorUtil.compare(getShortVersion(versionString), requiredVersionString) >= 0;
  }
  
  public static boolean isVersionLesser(@NotNull Sdk sdk, @NotNull String requiredVersionString) {
    String versionString = sdk.getVersionString();
    if(versionString == null) {
      return false;
    }
    return VersionComparatorUtil.compare(getShortVersion(versionString), requiredVersionString) < 0;
  }

  @NotNull
  public static String getShortVersion(@NotNull String version) {
    // The MRI form is tried first, then the JRuby form, and Rubinius parsing is the fallback,
    // which returns the input unchanged when it does not match.
    String mriVersion = getMriShortVersion(version);
    if (mriVersion != null) {
      return mriVersion;
    }
    String jrubyVersion = JRubySdkUtil.getJRubyMRILikeShortVersion(version);
    if (jrubyVersion != null) {
      return jrubyVersion;
    }
    return getRubiniusShortVersion(version);
  }

  @Nullable
  private static String getMriShortVersion(@NotNull String version) {
    // "VM" marks the JRuby strings built above and so excludes them. The short version ends at the
    // first 'p' or 'r' after "ver.", so "ver.2.6.3p62" gives "2.6.3".
    if (version.startsWith("ver.") && !version.contains("VM") && version.contains("p")) {
      return version.substring(4, StringUtil.indexOfAny(version, "pr", 4, version.length())).trim();
    }
    return null;
  }

  @Contract("!null->!null")
  @Nullable
  public static String getRubiniusShortVersion(final @Nullable String version) {
    if (version == null) {
      return null;
    }
    Matcher matcher = RUBINIUS_VERSION_PATTERN.matcher(version);
    // A string that does not match is returned as it is, which is what the !null->!null contract
    // relies on.
    return matcher.matches() ? matcher.group(1) : version;
  }

  static boolean isIronRuby(final @Nullable String version) {
    // All four checks below are case-insensitive substring tests on the whole version text.
    return version != null && StringUtil.toLowerCase(version).contains(IRONRUBY_VERSION_SIGNATURE);
  }

  static boolean isMacRuby(final @Nullable String version) {
    return version != null && StringUtil.toLowerCase(version).contains(MACRUBY_VERSION_SIGNATURE);
  }

  static boolean isRubinius(final @Nullable String version) {
    return version != null && StringUtil.toLowerCase(version).contains(RUBINIUS_VERSION_SIGNATURE);
  }

  static boolean isMaglev(final @Nullable String version) {
    return version != null && StringUtil.toLowerCase(version).contains(MAGLEV_VERSION_SIGNATURE);
  }
}
