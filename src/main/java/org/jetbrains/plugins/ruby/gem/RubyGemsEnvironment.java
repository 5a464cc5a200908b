/*
 * Turns the text printed by the gem environment command into a multimap from upper-case section
 * names to their values, and exposes that map through typed getters. The static get method finds
 * the SDK, taking it from the module if none is given. It hands back a shared empty instance when
 * there is no SDK, and otherwise runs GemRunner only when no parsed result is already stored on
 * the SDK under a user-data key. Every getter reads through getSingleValue or getListValue, which
 * use the static test map while doWithMockEnvironment is running and the parsed values otherwise.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.MockSdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;

@SuppressWarnings("SpellCheckingInspection")
public class RubyGemsEnvironment {
  private static final RubyGemsEnvironment EMPTY_ENVIRONMENT = new RubyGemsEnvironment();

  /**
   * Matches a header indented by exactly two spaces, such as "  - RUBY EXECUTABLE: /usr/bin/ruby",
   * where group 1 is "RUBY EXECUTABLE" and group 2 is the path; "  - GEM PATHS:" leaves group 2
   * null and opens a list.
   */
  private static final Pattern KEY_PATTERN = Pattern.compile(" {2}- ([A-Z ]+):(?:\\s+(.+))?");
  /**
   * Matches list items under an open header, with any indentation before the dash.
   */
  private static final Pattern VALUE_PATTERN = Pattern.compile("\\s+-\\s+(.+)");

  private final MultiMap<String, String> myParsedValues = new MultiMap<>();
  private static final Key<RubyGemsEnvironment> ENVIRONMENT_KEY = Key.create("gem env");
  /**
   * Static and shared by every instance, including the ones cached on SDKs; it is non-null only
   * inside doWithMockEnvironment.
   */
  private static MultiMap<String, String> ourMockMap = null;

  private RubyGemsEnvironment() {
  }

  @Nullable
  protected String getSingleValue(@NotNull String key) {
    Collection<String> values = ObjectUtils.notNull(ourMockMap, myParsedValues).get(key);
    // An absent key yields an empty collection, so this returns null; for a key with several
    // values only the first one stored is returned.
    return values.isEmpty() ? null : values.iterator().next();
  }

  @NotNull
  protected List<String> getListValue(@NotNull String key) {
    // Wrapped as immutable so that callers cannot change the stored values.
    return ContainerUtil.immutableList((List<String>)ObjectUtils.notNull(ourMockMap, myParsedValues).get(key));
  }


  @Nullable
  public String getRubyGemsVersion() {
    return getSingleValue("RUBYGEMS VERSION");
  }

  @Nullable
  public String getRubyVersion() {
    return getSingleValue("RUBY VERSION");
  }

  @Nullable
  public String getInstallationDirectory() {
    return getSingleValue("INSTALLATION DIRECTORY");
  }

  @Nullable
  public String getUserInstallationDirectory() {
    return getSingleValue("USER INSTALLATION DIRECTORY");
  }

  @Nullable
  public String getRubyExecutable() {
    return getSingleValue("RUBY EXECUTABLE");
  }

  @Nullable
  public String getExecutableDirectory() {
    return getSingleValue("EXECUTABLE DIRECTORY");
  }

  @Nullable
  public static String getExecutableDirectory(@NotNull Sdk sdk) {
    return get(sdk).getSingleValue("EXECUTABLE DIRECTORY");
  }

  @Nullable
  public String getSpecCacheDiretory() {
    return getSingleValue("SPEC CACHE DIRECTORY");
  }

  @Nullable
  public String getSystemConfigurationDirectory() {
    return getSingleValue("SYSTEM CONFIGURATION DIRECTORY");
  }

  @NotNull
  public List<String> getRubyGemsPlatforms() {
    return getListValue("RUBYGEMS PLATFORMS");
  }

  @NotNull
  public List<String> getGemPaths() {
    return getListValue("GEM PATHS");
  }

  public boolean isEmpty() {
    return (ourMockMap == null || ourMockMap.isEmpty()) && myParsedValues.isEmpty();
  }

  @NotNull
  public static List<String> getGemPaths(@NotNull Sdk sdk) {
    return get(sdk).getGemPaths();
  }

  @NotNull
  public List<String> getGemConfiguration() {
    return getListValue("GEM CONFIGURATION");
  }

  @NotNull
  public List<String> getRemoteSources() {
    return getListValue("REMOTE SOURCES");
  }

  @NotNull
  public List<String> getShellPath() {
    return getListValue("SHELL PATH");
  }

  @NotNull
  public static RubyGemsEnvironment get(@NotNull Sdk sdk) {
    return get(sdk, null);
  }

  @Override
  public String toString() {
    return "RubyGems environment: " + myParsedValues;
  }

  @NotNull
  public static RubyGemsEnvironment get(@Nullable Sdk sdk, @Nullable Module module) {
    if (sdk == null && module != null) {
      sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    }

    if (sdk == null) {
      return EMPTY_ENVIRONMENT;
    }
    else {
      // The RbConfig setup for the SDK runs before the cache lookup, so it happens on cached calls
      // too.
      RbConfig.initIfNecessary(sdk);
      RubyGemsEnvironment environment = ENVIRONMENT_KEY.get(sdk);
      if (environment != null) {
        return environment;
      }

      String rawEnvironment = GemRunner.getRawEnvironment(module, sdk);
      environment = parse(rawEnvironment);
      // The result is cached even when it is the empty instance, so the gem command is not run
      // again for this SDK.
      ENVIRONMENT_KEY.set(sdk, environment);

      return environment;
    }
  }

  @NotNull
  public static RubyGemsEnvironment parse(@Nullable String rawEnvironment) {
    if (StringUtil.isEmpty(rawEnvironment)) {
      // The shared empty instance is never written to, because parsing fills only the new instance
      // created below.
      return EMPTY_ENVIRONMENT;
    }

    RubyGemsEnvironment environment = new RubyGemsEnvironment();

    // Holds a header that had no inline value, so that the value lines after it are attached to
    // that header.
    String currentKey = null;
    for (String s : StringUtil.splitByLinesDontTrim(rawEnvironment)) {
      Matcher keyMatcher = KEY_PATTERN.matcher(s);

      if (keyMatcher.matches()) {
        if (keyMatcher.groupCount() > 1 && keyMatcher.group(2) != null) {
          // An inline value closes any open list, so later dash lines are not attached to the
          // earlier header.
          currentKey = null;
          environment.myParsedValues.putValue(keyMatcher.group(1), keyMatcher.group(2));
        }
        else {
          currentKey = keyMatcher.group(1);
        }
      }

      else {
        Matcher valueMatcher = VALUE_PATTERN.matcher(s);

        // Lines that match neither pattern leave currentKey unchanged. Value lines are dropped
        // when no list is open; after "  - GEM PATHS:", the line "     - /a" adds "/a" under "GEM
        // PATHS".
        if (currentKey != null && valueMatcher.matches()) {
          environment.myParsedValues.putValue(currentKey, valueMatcher.group(1));
        }
      }
    }

    return environment;
  }

  @NotNull
  public static MockSdk init(@NotNull MockSdk mockSdk) {
    // Every getter on a mock SDK then returns its own key, and get finds this instance in the
    // cache without running gem.
    ENVIRONMENT_KEY.set(mockSdk, MockRubyGemsEnvironment.INSTANCE);
    return mockSdk;
  }

  public static void doWithMockEnvironment(@NotNull MultiMap<String, String> mockMap, @NotNull Runnable runnable) {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      throw new RuntimeException("For tests only");
    }

    ourMockMap = mockMap;
    try {
      runnable.run();
    }
    finally {
      ourMockMap = null;
    }
  }

  private static class MockRubyGemsEnvironment extends RubyGemsEnvironment {
    static final MockRubyGemsEnvironment INSTANCE = new MockRubyGemsEnvironment();

    @Nullable
    @Override
    protected String getSingleValue(@NotNull String key) {
      // For example, getRubyVersion returns "RUBY VERSION".
      return key;
    }

    @NotNull
    @Override
    protected List<String> getListValue(@NotNull String key) {
      return Collections.singletonList(key);
    }
  }
}
