/*
 * Makes Ruby call resolution aware of Minitest's infect_an_assertion calls, which define
 * expectation methods at runtime. The provider registers a single eval call type. When resolution
 * meets a call whose command names infect_an_assertion, the call type reports the call's second
 * argument as an instance method of the Expectations module. At stub indexing time, the same name
 * is written into the resolution, dynamic-declaration and symbol-name indexes, so the declaration
 * can be found without parsing the file. Both paths read the arguments through getData(this) and
 * filter them with the same getMatcherName, which keeps indexed names and resolved names in step.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public final class MinitestCallTypeProvider implements RubyCallTypeProvider {

  /**
   * Bare module name, with no namespace, used as the dynamic-method-declarations index key in
   * indexStub.
   */
  @NonNls private static final String EXPECTATIONS_MODULE_SHORT_NAME = "Expectations";

  /**
   * Fallback spelling, looked up only when the Minitest::Expectations lookup returns null.
   */
  @NonNls private static final String EXPECTATIONS_MODULE_FQN = "MiniTest::Expectations";

  /**
   * Tried first by getExpectationsModule.
   */
  @NonNls private static final String EXPECTATIONS_5_0_MODULE_FQN = "Minitest::Expectations";

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallType(new InflectAnAssertionCallType());
  }

  /**
   * Looks up Minitest::Expectations first and then MiniTest::Expectations, so either spelling of
   * the library namespace works. Returns null when neither module resolves in the project.
   */
  @Nullable
  private static Symbol getExpectationsModule(@NotNull final Project project) {
    final Symbol expectationsModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, EXPECTATIONS_5_0_MODULE_FQN, null);
    if (expectationsModule != null) {
      return expectationsModule;
    }
    return SymbolUtil.findConstantByFQN(project, Type.MODULE, EXPECTATIONS_MODULE_FQN, null);
  }

  /**
   * A simple Inflect an Assertion call (registration of a dynamic <tt>Expectations.xyz</tt> method).
   */
  private static final class InflectAnAssertionCallType extends RubyEvalCallType {

    /**
     * Passed to the RubyEvalCallType constructor and also used as the text to match in
     * isInflectAssertionCall.
     */
    private static final String CALL_SHORT_NAME = "infect_an_assertion";

    /**
     * Exact command text accepted without any receiver parsing.
     */
    private static final String OBJECT_INFLECT_AN_ASSERTION = "Object.infect_an_assertion";

    InflectAnAssertionCallType() {
      super(CALL_SHORT_NAME);
    }

    /**
     * Returns false only when the processor asks to stop. A null call, or a command that does not
     * match, yields true so that resolution goes on.
     */
    @Override
    public boolean process(final Processor<Symbol> processor, final Symbol scope, final RCall rCall, final PsiElement place) {
      if (rCall != null) {
        final String command = rCall.getCommand();
        final PsiFile containingFile = rCall.getContainingFile();
        final VirtualFile vFile = containingFile.getVirtualFile();
        assert vFile != null;

        final boolean inflectAnAssertionCall = isInflectAssertionCall(command);
        if (inflectAnAssertionCall) {
          // A false result from the processor is passed up so the whole walk stops.
          if (!processDynamicMatcherRegistrationMethod(processor, rCall)) {
            return false;
          }
        }
      }

      return true;
    }

    /**
     * Builds a symbol anchored at the call itself, named after the matcher, typed as an instance
     * method and parented by the Expectations module. If no valid matcher name is found, or the
     * module is not found, nothing is reported and true is returned.
     */
    private boolean processDynamicMatcherRegistrationMethod(@NotNull final Processor<Symbol> processor, @NotNull final RCall call) {
      final List<String> callArguments = call.getData(this);
      final String matcherName = getMatcherName(callArguments);
      if (matcherName == null) {
        return true;
      }

      final Project project = call.getProject();
      final Symbol expectationsModule = getExpectationsModule(project);
      if (expectationsModule != null) {
        return processor.process(new PsiElementSymbol<>(call,
                                                        matcherName,
                                                        Type.INSTANCE_METHOD,
                                                        expectationsModule));
      }

      return true;
    }

    /**
     * Accepts the bare name, "Object.infect_an_assertion", or a name preceded by a constant-like
     * receiver and one separator character. For "Foo::Bar.infect_an_assertion", idx is 9, so
     * substring(0, 8) gives "Foo::Bar", which is then checked as a constant reference.
     */
    private static boolean isInflectAssertionCall(@NotNull final String command) {
      if (CALL_SHORT_NAME.equals(command)) {
        return true;
      }
      if (OBJECT_INFLECT_AN_ASSERTION.equals(command)) {
        return true;
      }
      // An idx of 0, as in a longer name that starts with the call name, and an idx of -1 both
      // fall through to false.
      final int idx = command.indexOf(CALL_SHORT_NAME);
      // the receiver reference precedes the separating character before the method name
      if (idx > 0) {
        final String refName = command.substring(0, idx - 1);
        return TextUtil.isCIDOrColonQualifiedReference(refName);
      }

      return false;
    }

    /**
     * Takes the argument at index 1, the second argument; the parameter definitions treat the
     * first as the assertion method reference. Lists shorter than two, or a second argument that
     * TextUtil rejects as a method name, give null.
     */
    @Nullable
    private static String getMatcherName(@NotNull final List<String> callArguments) {
      if (callArguments.size() < 2) {
        return null;
      }

      final String matcherName = callArguments.get(1);
      if (TextUtil.isMethodName(matcherName)) {
        return matcherName;
      }
      return null;
    }

    @Override
    public void indexStub(final RPossibleCallStub<?> call, final IndexSink sink) {
      final List<String> args = call.getCallData().getData(this);
      final String matcherName = getMatcherName(args);
      if (matcherName == null) {
        return;
      }

      // Stores the matcher's FQN as resolved against the stub's enclosing namespace.
      RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(call, matcherName), sink);

      // Keyed by the bare "Expectations" name rather than an FQN, so either namespace spelling is
      // covered.
      sink.occurrence(RubyDynamicMethodsDeclarationsIndex.KEY, EXPECTATIONS_MODULE_SHORT_NAME);
      sink.occurrence(RubySymbolNameIndex.KEY, matcherName);
    }
  }
}
