package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtilRt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * Finds the irb of an SDK: beside its interpreter (with the interpreter's version suffix, such as
 * irb2.7 beside ruby2.7) or in its gems' bin folder.
 */
public final class IrbUtil {
  @NonNls private static final String IRB = "irb";

  private IrbUtil() {
  }

  /** The irb script the SDK's interpreter runs; null when the SDK has none. */
  @Nullable
  public static String getIRBExecutable(@NotNull final Sdk sdk) {
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    if (data == null) return null;
    // The candidates are in order of preference: the versioned irb, then plain irb (irb.bat first
    // on Windows), then the gems' bin folder.
    final List<String> candidates = candidates(sdk, data);
    if (candidates.isEmpty()) return null;
    // A remote interpreter's files are not on this machine: the usual place is taken on trust.
    if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) return candidates.get(0);
    // The first candidate that exists as a file wins.
    for (String candidate : candidates) {
      if (new File(candidate).isFile()) return candidate;
    }
    return null;
  }

  /** The irb found, with links resolved, for tools that are told where irb is. */
  @Nullable
  public static String getIrbRealExecutable(@NotNull final Sdk sdk) {
    final String irb = getIRBExecutable(sdk);
    if (irb == null || RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) return irb;
    try {
      // The canonical path follows links. If it can't be computed, the path as found is returned.
      return FileUtilRt.toSystemIndependentName(new File(irb).getCanonicalPath());
    }
    catch (IOException e) {
      return irb;
    }
  }

  @NotNull
  private static List<String> candidates(@NotNull final Sdk sdk, @NotNull final RubySdkAdditionalData data) {
    final RubySdkSystemAccessor accessor = data.getSdkSystemAccessor();
    final String interpreter = data.getInterpreterPath(sdk);
    final String dir = data.computeInterpreterDir(interpreter);
    final String name = new File(interpreter).getName();
    final List<String> result = new ArrayList<>();
    // For example, "ruby2.7.exe" gives "2.7" and so irb2.7. "ruby" gives "", and so does any name
    // not starting with "ruby", such as "jruby".
    final String suffix = name.startsWith("ruby") ? name.substring("ruby".length()).replace(".exe", "") : "";
    if (!suffix.isEmpty()) result.add(accessor.createPath(dir, IRB + suffix));
    result.add(accessor.createPath(dir, accessor.isWindows() ? IRB + ".bat" : IRB));
    if (accessor.isWindows()) result.add(accessor.createPath(dir, IRB));
    // The gems' bin folder is skipped when it is the interpreter's folder, so the same path is
    // never tried twice.
    if (data.hasGemsBinDirectory() && !dir.equals(data.getGemsBinDirectory())) {
      result.add(accessor.createPath(data.getGemsBinDirectory(), IRB));
    }
    return result;
  }
}
