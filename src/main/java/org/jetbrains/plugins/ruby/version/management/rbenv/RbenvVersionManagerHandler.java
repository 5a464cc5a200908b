/*
 * Connects the Ruby SDK support to rbenv. It finds the rbenv executable on PATH and in the fixed
 * folders below, and lists installed versions with "rbenv versions --bare". Commands run as "rbenv
 * exec" with RBENV_VERSION set to the SDK's version, and the root and shims folders are worked out
 * from folder layout alone. The data objects it creates are RbenvSdkData, and the gemset comes
 * from the SDK info when there is one.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.RubySdkInfo;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandlerBase;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;

/**
 * rbenv: its root (RBENV_ROOT, ~/.rbenv by default) holds versions/VERSION/bin/ruby for each Ruby
 * and the shims folder; a command runs with a version through RBENV_VERSION.
 */
public class RbenvVersionManagerHandler extends RubyVersionManagerHandlerBase<RbenvSdkData> implements ShimsBasedVersionManagerHandler {
  @NonNls private static final String RBENV = "rbenv";
  @NonNls private static final String RBENV_ROOT = "RBENV_ROOT";
  @NonNls private static final String RBENV_VERSION = "RBENV_VERSION";
  @NonNls private static final String VERSIONS = "versions";
  @NonNls private static final String SHIMS = "shims";
  @NonNls private static final String DEFAULT_ROOT = "~/.rbenv";

  /** Where the rbenv executable is looked for besides PATH. */
  public static final List<String> POSSIBLE_RBENV_PATHS =
    Arrays.asList("~/.rbenv/bin/rbenv", "/usr/local/bin/rbenv", "/usr/bin/rbenv", "/opt/homebrew/bin/rbenv");

  @NotNull
  @Override
  public RbenvSdkData createAdditionalData() {
    return new RbenvSdkData(this);
  }

  @NotNull
  @Override
  public RbenvSdkData createAdditionalData(@NotNull final RubySdkInfo sdkInfo) {
    return super.createAdditionalData(sdkInfo).withGemsetName(sdkInfo.getGemSet());
  }

  @NotNull
  @Override
  public String getVersionManagerExecutableName() {
    return RBENV;
  }

  @NotNull
  @Override
  protected List<String> getAdditionalPathsToSearch() {
    final List<String> result = new ArrayList<>();
    // This gives the folders rather than the executables, e.g. "~/.rbenv/bin/rbenv" gives
    // "~/.rbenv/bin"; the "~" is left unexpanded here.
    for (String path : POSSIBLE_RBENV_PATHS) result.add(new File(path).getParent());
    return result;
  }

  @NotNull
  @Override
  protected List<String> getAvailableDistributionsCommands(@NotNull final RubyRunner runner, @NotNull final String versionManagerPath) {
    // "--bare" prints one version name per line, which is the input
    // processAvailableDistributionsOutput expects.
    return Arrays.asList(versionManagerPath, VERSIONS, "--bare");
  }

  @NotNull
  @Override
  protected List<String> processAvailableDistributionsOutput(@NotNull final List<String> rawOutput) {
    final List<String> result = new ArrayList<>();
    for (String line : rawOutput) {
      final String trimmed = StringUtil.trim(line);
      // Blank lines and rbenv's "system" entry, which is not a folder under versions, are dropped.
      // For example, ["2.7.1 ", "", "system"] gives ["2.7.1"].
      if (StringUtil.isNotEmpty(trimmed) && !"system".equals(trimmed)) result.add(trimmed);
    }
    return result;
  }

  /** Runs the commands through "rbenv exec" with the SDK's version. */
  @NotNull
  @Override
  protected List<String> patchCommands(@NotNull final RubyRunner runner,
                                       @NotNull final String versionManagerPath,
                                       @NotNull final String distributionId,
                                       @NotNull final List<String> commandsToPatch,
                                       @NotNull final Map<String, String> env) {
    // This writes into the caller's environment map, so the caller must pass the map the process
    // will actually use. For example, with version 2.7.1 and commands ["ruby", "-v"] the result is
    // [rbenvPath, "exec", "ruby", "-v"] with RBENV_VERSION=2.7.1.
    env.put(RBENV_VERSION, distributionId);
    final List<String> result = new ArrayList<>(Arrays.asList(versionManagerPath, "exec"));
    result.addAll(commandsToPatch);
    return result;
  }

  @Nullable
  @Override
  protected RubyVersionManagerSdkData doLoadLegacy(@NotNull final Element rootElement, @NotNull final String interpreterPath) {
    // Always null, so no rbenv data is ever built from a legacy XML element.
    return null;
  }

  /** rbenv's shims folder: ROOT/shims, for an interpreter at ROOT/versions/VERSION/bin/ruby. */
  @NotNull
  @Override
  public Path computeShimsPath(@NotNull final Sdk sdk) {
    final Path interpreter = Paths.get(RubySdkAdditionalData.notNullFrom(sdk).getInterpreterPath(sdk));
    Path root = interpreter;
    // Four steps up from ROOT/versions/VERSION/bin/ruby pass bin, VERSION and versions to reach
    // ROOT, e.g. /home/u/.rbenv/versions/2.7.1/bin/ruby gives /home/u/.rbenv/shims. A path with
    // fewer than four ancestors makes requireNonNull throw a NullPointerException with that
    // message.
    for (int i = 0; i < 4 && root != null; i++) root = root.getParent();
    return Objects.requireNonNull(root, () -> interpreter + " is not in rbenv's versions").resolve(SHIMS);
  }

  /**
   * rbenv's root for its executable: ROOT when the executable is ROOT/bin/rbenv (a git install),
   * else RBENV_ROOT, else ~/.rbenv; null when no such folder has a versions folder.
   */
  @Nullable
  public static String computeRootFor(@NotNull final String versionManagerPath, @Nullable final RubyRunner runner) {
    final List<String> candidates = new ArrayList<>();
    final File bin = new File(FileUtil.expandUserHome(versionManagerPath)).getParentFile();
    // Only an executable inside a folder named bin adds its grandparent, e.g. ~/.rbenv/bin/rbenv
    // adds ~/.rbenv once "~" is expanded. A system one such as /usr/bin/rbenv would add "/usr",
    // which the versions check below will most likely reject.
    if (bin != null && "bin".equals(bin.getName()) && bin.getParentFile() != null) candidates.add(bin.getParent());
    final String envRoot = System.getenv(RBENV_ROOT);
    if (StringUtil.isNotEmpty(envRoot)) candidates.add(envRoot);
    candidates.add(FileUtil.expandUserHome(DEFAULT_ROOT));
    // The candidates are tried in the order added, so the executable's own root wins over
    // RBENV_ROOT, and RBENV_ROOT wins over ~/.rbenv. The first one holding a versions folder is
    // returned with '/' separators.
    for (String candidate : candidates) {
      if (new File(candidate, VERSIONS).isDirectory()) return FileUtil.toSystemIndependentName(candidate);
    }
    return null;
  }

  @Contract(pure = true)
  @NotNull
  public static RbenvVersionManagerHandler getInstance() {
    // This throws a NullPointerException when no registered handler is an
    // RbenvVersionManagerHandler.
    return Objects.requireNonNull((RbenvVersionManagerHandler)RubyVersionManagerHandler.findHandler(it -> it instanceof RbenvVersionManagerHandler));
  }
}
