/*
 * Treats an extend call made on the block parameter of an RSpec.configure block as extending
 * RSpec::Core::ExampleGroup, and returns null for every other include or extend.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendReceiverFqnProviderBase;

public class RSpecIncludeExtendFqnProvider extends RubyIncludeExtendReceiverFqnProviderBase {
  private final static String RSPEC_CONFIGURE = "RSpec.configure";
  private final static FQN RSPEC_GROUP_TYPE = FQN.Builder.fromString("RSpec::Core::ExampleGroup");

  @Nullable
  public FQN getReceiverInBlockCall(@NotNull final String blockCallCommand,
                                    @NotNull final List<String> blockCallArgs,
                                    @NotNull final String includeExtendCommand,
                                    final boolean isInclude) {
    // Splits the receiver off the command, e.g. "config.extend" gives ["config", "extend"]; a
    // command without a dot yields one part and fails the size check below.
    final List<String> callComponents = StringUtil.split(includeExtendCommand, ".");
    // Matches RSpec.configure do |config| config.extend Foo end: exactly one block parameter, used
    // as the receiver; include calls never match.
    if (blockCallCommand.equals(RSPEC_CONFIGURE) && blockCallArgs.size() == 1 &&
        callComponents.size() == 2 && callComponents.get(0).equals(blockCallArgs.get(0)) &&
        !isInclude) {
      return RSPEC_GROUP_TYPE;
    }
    return null;
  }
}
