/*
 * Builds the helper for the ruby-debug-ide gem, preparing its state only when
 * checkForDebuggerPresence accepts the module.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;

public class RubyDebugIdeHelperFactory implements RubyDebugHelperFactory {
  @Override
  @NotNull
  public DebugGemHelper getDebugGemHelper(final Module module, @NotNull final Sdk sdk, @NotNull RubyDebugMode mode) throws ExecutionException {
    if (RubyDebugIdeGemHelper.checkForDebuggerPresence(module)) {
      // Yields the gem version, which may involve installing the gem; that version goes into the
      // state the helper works from.
      String gemVersion = RubyDebugIdeGemHelper.getOrInstallDebugIdeGem(module, sdk, "ruby-debug-ide");
      final RubyDebugIdeGemHelper.State state = RubyDebugIdeGemHelper.createState(module, sdk, gemVersion, mode);
      return new RubyDebugIdeGemHelper(state, mode);
    }

    // When the check fails, the helper gets a null state and no gem lookup or install is
    // attempted.
    return new RubyDebugIdeGemHelper(null, mode);
  }
}
