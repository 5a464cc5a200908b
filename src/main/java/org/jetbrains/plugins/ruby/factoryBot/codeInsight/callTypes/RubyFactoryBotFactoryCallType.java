package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotFactoryNameIndex;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Call type for FactoryBot factory definitions: <code>factory :admin, class: "User", parent: :user,
 * aliases: [:boss]</code>. Each name and alias goes into the factory name index.
 */
public final class RubyFactoryBotFactoryCallType extends RubyFactoryBotModelCallType {
  private static final String OPTION_ALIASES = "aliases";
  private static final String OPTION_CLASS = "class";
  private static final String OPTION_PARENT = "parent";

  RubyFactoryBotFactoryCallType() {
    super("factory");
  }

  @Override
  public @NotNull RubyFactoryBotCallTypeData getCallData(@NotNull RPossibleCall call) {
    final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(RubyFactoryBotPsiUtil.getModelNameElement(call));
    final List<String> aliases = ContainerUtil.notNullize(RubyInterpretUtil.evaluateOptionValues(call, OPTION_ALIASES));
    final String className = RubyInterpretUtil.evaluateOptionValue(call, OPTION_CLASS);
    final String parent = RubyInterpretUtil.evaluateOptionValue(call, OPTION_PARENT);
    return new RubyFactoryBotCallTypeData(name, aliases, className, parent, RubyFactoryBotCallTypeProvider.getScopeContextFqn(call));
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    for (String name : stub.getCallData().getData(this).getNames()) {
      sink.occurrence(RubyFactoryBotFactoryNameIndex.KEY, name);
    }
  }
}
