/*
 * Produces the debug gem helper for Ruby SDKs that run in Docker or Docker Compose, and returns
 * null for any other SDK.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.remote.ruby.compose.RubyDockerComposeUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.debugger.RubyDebugHelperFactory;
import org.jetbrains.plugins.ruby.ruby.run.configuration.debugger.RubyDebugIdeGemHelper;

public class RubyDockerDebugHelperFactory implements RubyDebugHelperFactory {
  @Override
  public DebugGemHelper getDebugGemHelper(final Module module, @NotNull final Sdk sdk, @NotNull final RubyDebugMode mode)
    throws ExecutionException {
    if (!RubyDockerUtil.isRubyDockerSDK(sdk) && !RubyDockerComposeUtil.isRubyDockerComposeSDK(sdk)) return null;
    final RubyDebugIdeGemHelper.State state;

    // If the module has no debugger present, the helper still gets built with the debug mode but
    // with a null state.
    if (!RubyDebugIdeGemHelper.checkForDebuggerPresence(module)) {
      state = null;
    }
    else {
      // The version of the ruby-debug-ide gem goes into the state, or null when the gem is not
      // found for this module and SDK.
      GemInfo gem = RubyDebugIdeGemHelper.findGem("ruby-debug-ide", module, sdk);
      final String commonVersion = gem != null ? gem.getVersion() : null;

      state = RubyDebugIdeGemHelper.createState(module, sdk, commonVersion, mode);
    }
    return new RubyDebugIdeGemHelper(state, mode);
  }
}
