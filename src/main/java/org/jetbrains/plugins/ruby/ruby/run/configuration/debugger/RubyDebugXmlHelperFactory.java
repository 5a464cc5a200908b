/*
 * Looks up the debugger-xml gem for a module and wraps it in a DebuggerXmlHelper, choosing which
 * launcher script to run from the gem's version. It returns null when there is no module or the
 * gem is not found. It rejects attach mode with an ExecutionException.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;

public class RubyDebugXmlHelperFactory implements RubyDebugHelperFactory {
  @NonNls
  private final static String RDEBUG_XML_GEM_EXECUTABLE = "rdebug-xml";

  @NonNls
  private final static String MINIMAL_BYEBUG_SUPPORTED_VERSION = "0.5.0.pre1";

  @Override
  public DebugGemHelper getDebugGemHelper(final Module module, @NotNull final Sdk sdk, @NotNull RubyDebugMode mode) throws ExecutionException {
    if (null == module) {
      return null;
    }

    GemInfo debuggerXmlInfo = GemSearchUtil.findGem(module, DebuggerXmlHelper.DEBUGGER_XML_GEM_NAME);
    if (null == debuggerXmlInfo) {
      return null;
    }

    if (mode == RubyDebugMode.ATTACH_MODE) {
      throw new ExecutionException("Xml debugger does not currently support attach mode. Please, use ruby-debug-ide gem instead.");
    }

    // A null executable is still passed on; the resulting helper then reports itself unusable and
    // explains the missing script.
    String gemExecutable = findExecutable(debuggerXmlInfo);
    return new DebuggerXmlHelper(debuggerXmlInfo, gemExecutable);
  }

  @Nullable
  private static String findExecutable(@NotNull GemInfo debuggerXmlInfo) {
    VirtualFile gemDir = debuggerXmlInfo.getFile();
    // The gem directory is required to reach its bin folder below.
    assert gemDir != null;
    String gemExecutable;
    // Versions below 0.5.0.pre1 are run through rdebug-ide; for example 0.4.0 compares lower and
    // gets rdebug-ide, while 0.5.0.pre1 and later get rdebug-xml.
    if (VersionComparatorUtil.compare(debuggerXmlInfo.getVersion(), MINIMAL_BYEBUG_SUPPORTED_VERSION) < 0) {
      gemExecutable = DebuggerXmlHelper.RDEBUG_IDE_GEM_EXECUTABLE;
    }
    else {
      gemExecutable = RDEBUG_XML_GEM_EXECUTABLE;
    }
    // The lookup can yield null, which is why this method is Nullable.
    return GemUtil.findScriptInBinDir(gemExecutable, gemDir.findChild("bin"));
  }
}
