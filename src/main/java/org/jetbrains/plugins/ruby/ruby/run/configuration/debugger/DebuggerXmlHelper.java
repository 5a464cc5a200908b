/*
 * Adapts the debugger-xml gem to the DebugGemHelper contract used when a Ruby debug session is
 * launched. The helper is built from the gem's info and its launcher script path. It is usable
 * only when that path was found and the gem version is at least 0.3.3. The option methods append
 * switches to a caller-owned argument list, and only verbose mode and disabling the interrupt
 * handler add any. Multi-process debugging is reported as supported, and every other optional
 * capability as unsupported.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * Helper implementation for `debugger-xml` gem.
 */
@SuppressWarnings("ALL")
public final class DebuggerXmlHelper implements DebugGemHelper {
  @NonNls public static final String RDEBUG_IDE_GEM_EXECUTABLE = "rdebug-ide";
  @NonNls public static final String DEBUGGER_XML_GEM_NAME = "debugger-xml";
  @NonNls private static final String MINIMAL_SUPPORTED_VERSION = "0.3.3";

  /**
   * Gem metadata whose version decides both isUsable and which message getErrorMsg returns.
   */
  @NotNull private final GemInfo myDebuggerXmlInfo;
  /**
   * Launcher script resolved by the factory; null when no script was found in the gem's bin
   * directory, which makes the helper unusable.
   */
  @Nullable private final String myScriptPath;

  public DebuggerXmlHelper(@NotNull final GemInfo debuggerXmlInfo, @Nullable final String scriptPath) {
    myDebuggerXmlInfo = debuggerXmlInfo;
    myScriptPath = scriptPath;
  }

  @Override
  public boolean isUsable() {
    // Both conditions must hold: a 0.3.3 gem with a found script is usable, while a missing script
    // fails even for a newer gem.
    return !isGemTooOld() && myScriptPath != null;
  }

  private boolean isGemTooOld() {
    // Compares version strings component by component: 0.3.2 against 0.3.3 gives a negative
    // result, so it is too old, while 0.3.3 itself gives zero and passes.
    return VersionComparatorUtil.compare(myDebuggerXmlInfo.getVersion(), MINIMAL_SUPPORTED_VERSION) < 0;
  }

  @NotNull
  @Override
  public String updateRubyLib(@Nullable final String rubyLib,
                              @NotNull final RubySdkSystemAccessor accessor,
                              @NotNull final PathMappingSettings mappingSettings) {
    // The RUBYLIB value passes through unchanged, with null turned into an empty string; the
    // accessor and path mappings are not consulted.
    return StringUtil.notNullize(rubyLib);
  }

  @Override
  public boolean isMultiProcessDebugSupported() {
    return true;
  }

  @NotNull
  @Override
  public String getRdebugScriptPath() {
    // Callers are expected to have checked isUsable, which is what guarantees this path is set.
    assert myScriptPath != null : "script path must not be null at this point";
    return myScriptPath;
  }

  @NotNull
  @Override
  public String getErrorMsg() {
    // Uses the same version check as isUsable, so when the gem is new enough the remaining reason
    // for being unusable is the missing launcher script.
    if (isGemTooOld()) {
      return RBundle.message("ruby.debugger.debugger.gem.is.too.old", DEBUGGER_XML_GEM_NAME, MINIMAL_SUPPORTED_VERSION);
    } else {
      return RBundle.message("gem.not.found.executable.for.gem", "debugger-xml", "rdebug-ide");
    }
  }

  @Override
  public void enableVerboseMode(@NotNull final List<String> args,
                                final boolean enableMode) {
    if (enableMode) {
      // Appends rather than replaces, so the list collects switches from each option call in turn.
      args.add("--debug");
    }
  }

  @Override
  public void enableKeyValuePresentation(@NotNull final List<String> args,
                                         final boolean enableMode) {
    // do nothing
  }

  @Override
  public void enableSteppingOverIntoBlocks(@NotNull final List<String> args,
                                           final boolean enableMode) {
    // do nothing
  }

  @Override
  public void disableIntHandler(@NotNull final List<String> args,
                                final boolean disableHandler) {
    if (disableHandler) {
      // Only the true case adds a switch; false leaves the list untouched.
      args.add("--disable-int-handler");
    }
  }

  @Override
  public void setEvaluationTimeout(@NotNull final List<String> args,
                                   final int seconds) {
    // do nothing
  }

  @Override
  public void enableEvaluationControl(@NotNull final List<String> args,
                                      final boolean enableMode) {
    // do nothing
  }

  @Override
  public void setEvaluationTimeLimit(@NotNull final List<String> args,
                                     final int milliseconds) {
    // do nothing
  }

  @Override
  public void setEvaluationMemoryLimit(@NotNull final List<String> args,
                                       final int megabytes) {
    // do nothing
  }

  @Override
  public void addGemSpecificArgs(@NotNull final List<String> args) {
    // do nothing
  }

  @Override
  public boolean needsDebugPreLoader() {
    return false;
  }

  @Override
  public boolean supportsNonSuspendedFramesReading(@NotNull final Sdk sdk) {
    return false;
  }

  @Override
  public boolean pauseActionSupported() {
    return false;
  }

  @Override
  public boolean debugConsoleSupported(@NotNull final Sdk sdk) {
    return false;
  }

  @Override
  public boolean supportsCatchpointRemoval() {
    return false;
  }

  @NotNull
  @Override
  public List<VirtualFile> getSourceRoots(@Nullable final Project project) {
    // No extra source roots or excluded directories are contributed for any project, including a
    // null one.
    return Collections.emptyList();
  }


  @NotNull
  @Override
  public List<VirtualFile> getExcludedDirs(@Nullable final Project project) {
    return Collections.emptyList();
  }

  @Override
  public boolean supportFileFiltering() {
    return false;
  }
}
