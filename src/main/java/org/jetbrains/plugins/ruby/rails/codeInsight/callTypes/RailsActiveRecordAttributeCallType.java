/*
 * Recognizes attribute declarations such as t.string "title" made inside a create_table block in a
 * file named schema.rb, and indexes each one under its own name and its suffixed accessor names.
 * isCompatible adds the block and file check to the inherited eval-call check. indexStub takes the
 * first stored datum as the attribute name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Call type for ActiveRecord attributes
 * Example:
 *    /schema.rb
 *    ActiveRecord::Schema.define(:version => 20130913080159) do
 *      create_table "post", :force => true do |t|
 *        t.datetime "created_at"
 *        t.string   "title"
 *        t.text     "text"
 *      end
 *    end
 */
public final class RailsActiveRecordAttributeCallType extends RubyEvalCallType {

  /**
   * Suffixes added to each indexed attribute name, so "title" also records title?, title= and
   * title_before_type_cast.
   */
  private static final List<String> ATTRIBUTE_SUFFIXES = Arrays.asList("?", "=", "_before_type_cast");

  public RailsActiveRecordAttributeCallType(@NotNull String name) {
    super(name);
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    return super.isCompatible(possibleCall) && isInSchemaBlockCall(possibleCall);
  }

  private static boolean isInSchemaBlockCall(@Nullable PsiElement psiElement) {
    RBlockCall blockCall = RubyPsiUtil.getContainingRBlockCall(psiElement);
    if (blockCall == null) return false;
    // Both the enclosing block's command and the containing file's name must match; a missing
    // containing file counts as no match.
    return "create_table".equals(blockCall.getCommand()) &&
           psiElement.getContainingFile() != null && "schema.rb".equals(psiElement.getContainingFile().getName());
  }

  @NotNull
  @Override
  public String getUniqueName() {
    // Adds "t." in front of the parent's unique name, so the result differs from what the parent
    // alone returns.
    return "t." + super.getUniqueName();
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, IndexSink sink) {
    List<String> data = stub.getCallData().getData(this);
    String name = ContainerUtil.getFirstItem(data);
    // Nothing is indexed when the stub holds no data for this call type.
    if (name == null) return;

    // The plain name is indexed first, and then one entry for each suffix.
    sink.occurrence(RubySymbolNameIndex.KEY, name);

    for (String suffix : ATTRIBUTE_SUFFIXES) {
      sink.occurrence(RubySymbolNameIndex.KEY, name + suffix);
    }
  }
}
