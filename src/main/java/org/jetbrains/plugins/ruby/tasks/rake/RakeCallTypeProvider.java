/*
 * Declares the Rake calls desc, namespace and task as Ruby call types and registers them.
 * namespace and task share IndexedRakeCallType, which records each evaluated name in the symbol
 * name index and reads association arguments by their key. desc uses an empty call type and
 * contributes nothing to the index.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.psi.stubs.IndexSink;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.EmptyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RakeCallTypeProvider implements RubyCallTypeProvider {
  public static final RubyCallType<?> DESC = new EmptyCallType("desc");
  /**
   * Only namespace overrides isClosureStatementsInsideCodeBlock to return false. task keeps the
   * inherited answer. Each one gets its own icon.
   */
  public static final RubyCallType<List<String>> NAMESPACE = new IndexedRakeCallType("namespace") {
    @Override
    public boolean isClosureStatementsInsideCodeBlock() {
      return false;
    }
  }.withIcon(RakeIcons.RAKE_GROUP_ICON);
  public static final RubyCallType<List<String>> TASK = new IndexedRakeCallType("task").withIcon(RubyIcons.Rake.Rake_runConfiguration);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(NAMESPACE, DESC, TASK);
  }

  public static class IndexedRakeCallType extends RubyEvalCallType {
    public IndexedRakeCallType(@NotNull final String commandName) {
      super(commandName);
    }

    @Override
    public void indexStub(final RPossibleCallStub<?> stub, final IndexSink sink) {
      // Each name stored in the stub's call data for this call type becomes one occurrence in the
      // symbol name index, so a task or namespace can be looked up by name.
      for (final String name : stub.getCallData().getData(this)) {
        sink.occurrence(RubySymbolNameIndex.KEY, name);
      }
    }

    @Override
    @NotNull
    public StringValue evaluateArgument(@NotNull final RPsiElement element) {
      // For an association argument, only the key text is kept, as a constant string, and the
      // value side is ignored. Every other argument uses the inherited evaluation.
      if (element instanceof RAssoc) {
        return StringValueUtil.createConstantStringValue(((RAssoc)element).getKeyText());
      }
      else {
        return super.evaluateArgument(element);
      }
    }
  }
}
