package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * Provides FQN for includes and extensions in the context of calling with a block, when a context
 * "name-independent name" is passed as an argument to the block.
 */
public interface RubyIncludeExtendReceiverFqnProvider {
  /**
   * Providers are asked in registration order; the first non-null result wins.
   */
  ExtensionPointName<RubyIncludeExtendReceiverFqnProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.includeExtendReceiverFqnProvider");

  /**
   * Return null when this provider does not recognise the block call, so later providers are
   * tried.
   */
  @Nullable FQN getReceiverInBlockCall(@NotNull String blockCallCommand, @NotNull List<String> blockCallArgs, @NotNull String includeExtendCommand, boolean isInclude);

  @Nullable
  static FQN getReceiverFqnInBlockCall(@NotNull String blockCallCommand, @NotNull List<String> blockCallArgs, @NotNull String includeExtendCommand, boolean isInclude) {
    // With no registered providers the result is always null.
    for (RubyIncludeExtendReceiverFqnProvider provider : EP_NAME.getExtensionList()) {
      FQN fqn = provider.getReceiverInBlockCall(blockCallCommand, blockCallArgs, includeExtendCommand, isInclude);
      if (fqn != null) {
        return fqn;
      }
    }
    return null;
  }
}
