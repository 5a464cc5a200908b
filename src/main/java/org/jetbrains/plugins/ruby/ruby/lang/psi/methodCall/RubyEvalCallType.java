/*
 * Turns arguments of calls that name things by string into string values, and gives subclasses
 * per-argument hooks for stub indexing and symbol processing. A hash pair becomes its whole text,
 * or is rejected when the instance's skip flag is set. A hash key becomes its text, and any other
 * argument goes through constant string inference. indexStub and process walk the argument strings
 * stored for this call type and pass each one to indexArgument or processArgument; by default
 * these index nothing and accept everything.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.ConstantStringInferenceResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.InvalidStringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

public class RubyEvalCallType extends StringCallType {

  /**
   * Set only by withSkipHashArguments and never reset; the instance evaluateArgument reads it to
   * decide how hash pairs are treated.
   */
  private boolean mySkipHashArguments = false;

  public RubyEvalCallType(@NotNull final String commandName) {
    super(commandName);
  }

  @Override
  @NotNull
  public StringValue evaluateArgument(@NotNull final RPsiElement element) {
    return evaluateArgument(element, mySkipHashArguments);
  }

  @NotNull
  public RubyEvalCallType withSkipHashArguments() {
    mySkipHashArguments = true;
    return this;
  }

  @Override
  public void indexStub(final RPossibleCallStub<?> stub, final IndexSink sink) {
    final List<String> callArguments = stub.getCallData().getData(this);
    for (String argument : callArguments) {
      indexArgument(stub, sink, argument);
    }
  }

  @Override
  public boolean process(final Processor<Symbol> processor, final Symbol symbol, final RCall call, final PsiElement invocationPoint) {
    // Stops at the first argument whose processArgument returns false and reports false, so the
    // remaining names are not processed; with no stored arguments it returns true.
    for (String arg : call.getData(this)) {
      if (!processArgument(symbol, call, processor, arg, invocationPoint)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Default hook indexes nothing; indexStub calls it once per stored argument string.
   */
  protected void indexArgument(final RPossibleCallStub<?> stub, final IndexSink sink, @NotNull final String arg) {
    // Do nothing
  }

  /**
   * Default hook accepts every name; an override that returns false makes process stop early.
   */
  protected boolean processArgument(final Symbol parent,
                                    final RCall rCall,
                                    final Processor<Symbol> processor,
                                    final String name,
                                    final PsiElement invocationPoint) {
    return true;
  }

  public static boolean isValidElementForArg(@Nullable final RPsiElement nameArg) {
    return nameArg instanceof RSymbol || nameArg instanceof RLiteral || nameArg instanceof RPseudoConstant;
  }

  @NotNull
  public static StringValue evaluateArgument(@Nullable final RPsiElement element, final boolean skipHashArguments) {
    // A whole pair such as foo: 2 yields its full text "foo: 2", unless the flag asks for it to be
    // rejected with InvalidStringValue.
    if (element instanceof RAssoc) { // attr_foo foo: 2, bar: 3
      if (skipHashArguments) {
        return InvalidStringValue.INSTANCE;
      }
      return StringValueUtil.createConstantStringValue(element.getText());
    } else if (element instanceof RAssocKey) { // attr_foo foo: 2, bar: 3
      return StringValueUtil.createConstantStringValue(RubyPsiUtil.getElementText(element));
    } else { // attr_foo :foo, "foo"
      return ConstantStringInferenceResult.getStringRepresentation(element);
    }
  }

  @NotNull
  protected String getPresentationForFirstArgument(@NotNull RPossibleCall call) {
    // For an element currently backed by a stub, the localized unknown text is returned and the
    // arguments are not read; otherwise the first argument's source text is shown, or "<empty>"
    // when there are no arguments.
    if (call instanceof StubBasedPsiElement && ((StubBasedPsiElement)call).getStub() != null) {
      return RBundle.message("ruby.presentation.unknown");
    }
    List<RPsiElement> arguments = call.getArguments();
    return !arguments.isEmpty() ? arguments.iterator().next().getText() : "<empty>";
  }
}
