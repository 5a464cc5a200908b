package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * A debugger gem (its launcher script and its options): what it supports, and the arguments that
 * turn its features on.
 */
public interface DebugGemHelper {
  /** Whether the gem is installed and usable; when not, getErrorMsg says why. */
  boolean isUsable();

  /**
   * Only meaningful when isUsable answers false.
   */
  @NotNull
  String getErrorMsg();

  /** The launcher that starts the debugged script under the debugger. */
  @NotNull
  String getRdebugScriptPath();

  /**
   * Takes the current RUBYLIB value, which may be null, and returns the value to use, which may
   * also be null.
   */
  @Nullable
  String updateRubyLib(@Nullable String rubyLib, @NotNull RubySdkSystemAccessor accessor, @NotNull PathMappingSettings mappingSettings);

  boolean debugConsoleSupported(@NotNull Sdk sdk);

  boolean isMultiProcessDebugSupported();

  boolean needsDebugPreLoader();

  boolean pauseActionSupported();

  boolean supportFileFiltering();

  boolean supportsCatchpointRemoval();

  boolean supportsNonSuspendedFramesReading(@NotNull Sdk sdk);

  @NotNull
  List<VirtualFile> getSourceRoots(@Nullable Project project);

  @NotNull
  List<VirtualFile> getExcludedDirs(@Nullable Project project);

  /**
   * This and the methods below change args in place and return nothing, so they must run before
   * the argument list is used.
   */
  void addGemSpecificArgs(@NotNull List<String> args);

  /**
   * disableHandler chooses whether the handler is turned off.
   */
  void disableIntHandler(@NotNull List<String> args, boolean disableHandler);

  void enableEvaluationControl(@NotNull List<String> args, boolean enableMode);

  void enableKeyValuePresentation(@NotNull List<String> args, boolean enableMode);

  void enableSteppingOverIntoBlocks(@NotNull List<String> args, boolean enableMode);

  void enableVerboseMode(@NotNull List<String> args, boolean enableMode);

  /**
   * Units are the ones in the parameter names: megabytes here, milliseconds and seconds below.
   */
  void setEvaluationMemoryLimit(@NotNull List<String> args, int megabytes);

  void setEvaluationTimeLimit(@NotNull List<String> args, int milliseconds);

  void setEvaluationTimeout(@NotNull List<String> args, int seconds);
}
