package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * Implements default behavior of {@link RubyIncludeExtendReceiverFqnProvider}.
 * Consider extending this class in subsequent providers for code simplicity.
 */
public abstract class RubyIncludeExtendReceiverFqnProviderBase implements RubyIncludeExtendReceiverFqnProvider {
  /**
   * Default does not recognise any block call, leaving the decision to other providers.
   */
  @Override
  @Nullable
  public FQN getReceiverInBlockCall(@NotNull String blockCallCommand, @NotNull List<String> blockCallArgs, @NotNull String includeExtendCommand, boolean isInclude) {
    // Subclasses override only the cases they handle and fall back to this null.
    return null;
  }
}
