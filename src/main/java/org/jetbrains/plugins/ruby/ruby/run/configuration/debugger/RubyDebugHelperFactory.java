/*
 * Extension point through which debugger gem support is plugged in: each registered factory builds
 * a DebugGemHelper for a module, SDK and debug mode.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;

public interface RubyDebugHelperFactory {
  ExtensionPointName<RubyDebugHelperFactory> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.ruby.run.configuration.debugger.rubyDebugHelperFactory");

  /**
   * Module may be null; the XML factory returns null in that case, and a factory may throw
   * ExecutionException for a mode it cannot handle.
   */
  DebugGemHelper getDebugGemHelper(final Module module, @NotNull final Sdk sdk, @NotNull RubyDebugMode mode) throws ExecutionException;
}
