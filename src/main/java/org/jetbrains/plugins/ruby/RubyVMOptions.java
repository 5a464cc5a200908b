/*
 * Centralizes the JVM system properties that tune Ruby support: JRuby and debugger switches,
 * sync-IO argument strings for runners, feature toggles and a forced Ruby language level. Every
 * query reads the properties at call time, so a change made with setProperty takes effect on the
 * next call. forceLanguageLevel and resetForcedLanguageLevel are the only methods here that write
 * a property. The class has no fields, so the singleton and the static methods both just read
 * global state.
 */
package org.jetbrains.plugins.ruby;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyVMOptions {
  public static final String RUBY_DEBUG_PARSER = "ruby.debug.parser";
  public static final String FILESET_PATTERN = "fileset.pattern";
  public static final String CONSOLE_CUSTOM_ENCODING = "console.encoding";

  @SuppressWarnings({"SpellCheckingInspection"})
  private final static String FORCED_LANGUAGE_LEVEL = "forced.ruby.language.level";
  private final static String RUBY_RUNNER_SYNC_IO_ARGS = "ruby.runner.sync.io.args";
  private final static String RUBY_RUNNER_IRB_WIN_SYNC_IO_ARGS = "ruby.runner.irb.win.sync.io.args";
  private final static String RUBY_RUNNER_TESTUINT_RUN_CLASS_SYNC_IO_ARGS = "ruby.runner.testunit.class.sync.io.args";
  private final static String FORCE_JRUBY_JIT = "force.jruby.jit";
  private final static String JRUBY_DEBUG = "debug.jruby";
  private final static String RUBY_GEM_SCANNER = "ruby.gem.scanner";
  private static final String RUBY_AUTO_BUNDLER_EMULATION_DISABLED = "ruby.bundler.auto.emulation";
  private static final String RAKE_TASK_LIST_FETCHING_DISABLED = "ruby.rake.tasks.fetching";
  private static final String RUBYMINE_TESTFRAMEWORK_RAILS_VERSION_DEPENDENCY_PROPERTY = "rubymine.testframework.rails.version";
  private static final String RUBYMINE_REQUIRES_WITH_SUBSTITUTION = "rubymine.requires.with.substitution";

  public static final String RUBY_DEBUGGER_INT_HANDLER_DISABLED = "rubymine.debugger.int.handler.disabled"; // disabled by default, use "false" to enable

  private RubyVMOptions() {
  }

  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
   * makes that creation thread-safe.
   */
  private static class SingletonHolder {
    private static final RubyVMOptions INSTANCE = new RubyVMOptions();
  }

  public static RubyVMOptions getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * @return true if the JRuby JIT mode is forced via a system property
   */
  public static boolean shouldForceJIT() {
    // Only the exact lowercase string "true" enables this; "TRUE" or "yes" leave JIT off.
    return "true".equals(System.getProperty(FORCE_JRUBY_JIT));
  }

  public static boolean enableJRubyDebug() {
    return "true".equals(System.getProperty(JRUBY_DEBUG));
  }

  public boolean isLanguageLevelEnabled(@NotNull LanguageLevel languageLevel) {
    LanguageLevel forcedLanguageLevel = getForcedLanguageLevel();
    // DEFAULT passes when nothing is forced or DEFAULT itself is forced; any other level passes
    // only when it is exactly the forced one, so with nothing forced only DEFAULT is enabled.
    if (languageLevel == LanguageLevel.DEFAULT) return forcedLanguageLevel == null || forcedLanguageLevel == LanguageLevel.DEFAULT;
    return forcedLanguageLevel == languageLevel;
  }

  public boolean isRuby18Enabled(@Nullable LanguageLevel languageLevel) {
    LanguageLevel forcedLanguageLevel = getForcedLanguageLevel();
    // A forced level overrides the argument: forcing any level other than RUBY18 returns false
    // even when RUBY18 is passed in. The argument decides only when nothing is forced, and null
    // then gives false.
    return forcedLanguageLevel == LanguageLevel.RUBY18 || (
             forcedLanguageLevel == null && languageLevel == LanguageLevel.RUBY18
           );
  }

  /**
   * Force plugin to use specified ruby language level.
   * @param languageLevel  language level to force
   */
  public void forceLanguageLevel(@NotNull LanguageLevel languageLevel) {
    // DEFAULT is never stored; forcing it clears the property, so getForcedLanguageLevel then
    // returns null.
    if (languageLevel == LanguageLevel.DEFAULT) {
      resetForcedLanguageLevel();
    }
    else {
      // The level is stored via toString and read back with LanguageLevel.fromString, so those two
      // must round-trip.
      System.setProperty(FORCED_LANGUAGE_LEVEL, languageLevel.toString());
    }
  }

  public static void resetForcedLanguageLevel() {
    System.clearProperty(FORCED_LANGUAGE_LEVEL);
  }

  @Nullable
  public LanguageLevel getForcedLanguageLevel() {
    final String property = System.getProperty(FORCED_LANGUAGE_LEVEL);
    // An absent or empty property means that no level is forced.
    if (StringUtil.isNotEmpty(property)) {
      return LanguageLevel.fromString(property);
    }
    return null;
  }

  @Nullable
  public static String getSyncIoArgsProperty() {
    return System.getProperty(RUBY_RUNNER_SYNC_IO_ARGS);
  }

  @Nullable
  public static String getConsoleCustomEncodingProperty() {
    // Reads the same key as CONSOLE_CUSTOM_ENCODING, written out literally here.
    return System.getProperty("console.encoding");
  }

  @Nullable
  public static String getIrbWinSyncIoArgsProperty() {
    return System.getProperty(RUBY_RUNNER_IRB_WIN_SYNC_IO_ARGS);
  }

  @Nullable
  public static String getTestUnitClassSyncIoArgsProperty() {
    return System.getProperty(RUBY_RUNNER_TESTUINT_RUN_CLASS_SYNC_IO_ARGS);
  }

  public static boolean isAutoBundlerEmulationDisabled() {
    return isPropertyDisabled(RUBY_AUTO_BUNDLER_EMULATION_DISABLED);
  }

  public static boolean isRakeTasksListFetchingDisabled() {
    return isPropertyDisabled(RAKE_TASK_LIST_FETCHING_DISABLED);
  }

  private static boolean isPropertyDisabled(String property) {
    String value = System.getProperty(property);
    // Only "false" or "disabled", in any case, count as disabled; an unset property or any other
    // value counts as enabled. For example, -Druby.gem.scanner=false makes disableGemsScanner
    // return true.
    return "false".equalsIgnoreCase(value) || "disabled".equalsIgnoreCase(value);
  }

  public static boolean disableGemsScanner() {
    return isPropertyDisabled(RUBY_GEM_SCANNER);
  }

  public static String getTestRailsVersion() {
    return System.getProperty(RUBYMINE_TESTFRAMEWORK_RAILS_VERSION_DEPENDENCY_PROPERTY);
  }

  public static boolean evaluateAllRequires() {
    // The default "project" is used when the property is unset, so only an explicit "full" in any
    // case returns true.
    return "full".equalsIgnoreCase(System.getProperty(RUBYMINE_REQUIRES_WITH_SUBSTITUTION, "project"));
  }

  public static boolean isDisableDebuggerIntHandler() {
    // An unset property gives null, which is not "false", so the handler counts as disabled; only
    // "false" in any case returns false.
    return !"false".equalsIgnoreCase(System.getProperty(RUBY_DEBUGGER_INT_HANDLER_DISABLED));
  }
}
