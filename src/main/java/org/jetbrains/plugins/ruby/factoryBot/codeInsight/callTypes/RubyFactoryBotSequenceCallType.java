/*
 * Recognises `sequence` calls placed directly in a FactoryBot define block but not inside a
 * factory block. For each call it evaluates the name argument and the `aliases` option into call
 * data. It then puts every name from the stored data into the sequence-name index, so sequences
 * can be found from stubs.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotSequenceNameIndex;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public final class RubyFactoryBotSequenceCallType extends RubyFactoryBotModelCallType {
  private static final String OPTION_ALIASES = "aliases";

  RubyFactoryBotSequenceCallType() {
    super("sequence");
  }

  @Override
  public @NotNull RubyFactoryBotCallTypeData getCallData(@NotNull RPossibleCall call) {
    String name = RubyInterpretUtil.evaluateStringOrSymbolElement(RubyFactoryBotPsiUtil.getModelNameElement(call));
    // `notNullize` turns a missing or unevaluable `aliases` option into an empty list, so the
    // stored data never holds a null list.
    List<String> aliases = ContainerUtil.notNullize(RubyInterpretUtil.evaluateOptionValues(call, OPTION_ALIASES));

    // Sequences carry no class or parent option, and they store `FQN.INVALID` as their scope
    // context.
    return new RubyFactoryBotCallTypeData(name, aliases, null, null, FQN.INVALID);
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    // Each name from the stub's stored data becomes a key in the sequence-name index, so lookups
    // by name work without parsing the file.
    stub.getCallData()
            .getData(this)
            .getNames()
            .forEach(name -> sink.occurrence(RubyFactoryBotSequenceNameIndex.KEY, name));
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // The checks narrow in order: first the base argument and define/modify test, then the define
    // block only, and finally rejection when any enclosing block call is a factory call.
    if (!super.isCompatible(call)) return false;

    if (! RubyFactoryBotCallTypeProvider.isInFactoryBotDefineBlockCall(call)) return false;

    return !RubyPsiUtil.isInBlockCall(call, blockCall -> blockCall.getCallType() instanceof RubyFactoryBotFactoryCallType);
  }
}
