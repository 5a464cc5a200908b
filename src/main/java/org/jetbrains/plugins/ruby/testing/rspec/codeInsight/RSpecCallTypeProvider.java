/*
 * Registers RSpec-specific call types so that indexing and symbol resolution understand RSpec
 * calls. These cover require_rspec, helper_name, let, let!, subject, matcher definitions and the
 * DSL methods that define examples and groups. The four example-defining types share a two-step
 * path. At indexing time indexStub reads the call's first argument and sinks a fully qualified
 * name into RubyResolutionIndex. At resolution time process hands the call to
 * processExampleMethod, which reports a class-method symbol named by that argument. Every call
 * type is a shared static constant built once when the class loads.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.StringCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupUtil;

public class RSpecCallTypeProvider implements RubyCallTypeProvider {

  @SuppressWarnings("SpellCheckingInspection")
  private static final String REQUIRE_RSPEC_COMMAND = "require_rspec";

  /**
   * Treats require_rspec as a file-requiring call whose prefix is rspec/; canBeArrayIndexing is
   * overridden to return true, and the resulting type carries the Aspect icon.
   */
  public static final RubyCallType<List<String>> REQUIRE_RSPEC_CALL = new RubyFileCallType(REQUIRE_RSPEC_COMMAND) {
    public String getPrefix() {
      return "rspec/";
    }

    public boolean canBeArrayIndexing() {
      return true;
    }
  }.withIcon(AllIcons.Nodes.Aspect);


  /**
   * Evaluates the helper_name argument to a constant string holding the element's source text; an
   * element that RubyEvalCallType rejects as an argument gives an empty constant instead of its
   * text, so the result is never null.
   */
  public static final RubyCallType<List<String>> HELPER_NAME_CALL = new StringCallType("helper_name") {
    @NotNull
    @Override
    public StringValue evaluateArgument(@NotNull RPsiElement element) {
      if (!RubyEvalCallType.isValidElementForArg(element)) {
        return StringValueUtil.createConstantStringValue("");
      }
      return StringValueUtil.createConstantStringValue(RubyPsiUtil.getElementText(element));
    }
  };

  /**
   * The define and matcher forms share one implementation, which decides at resolution time
   * whether the call really defines an RSpec matcher.
   */
  public static final RubyCallType<List<String>> DYNAMIC_MATCHER_METHOD_DEFINE_CALL
    = new RSpecDefineMatcherCallType(RSpecDefineMatcherCallType.DEFINE_ID);

  public static final RubyCallType<List<String>> DYNAMIC_MATCHER_METHOD_MATCHER_CALL
    = new RSpecDefineMatcherCallType(RSpecDefineMatcherCallType.MATCHER_ID);

  /**
   * let, let! and subject use the same symbol-defining type and differ only in the command string
   * passed in.
   */
  public static final RubyCallType<List<String>> LET_CALL = new RSpecSymbolDefiningCallType("let");

  public static final RubyCallType<List<String>> LET_BEFORE_CALL = new RSpecSymbolDefiningCallType("let!");

  public static final RubyCallType<List<String>> SUBJECT_CALL = new RSpecSymbolDefiningCallType("subject");

  public static final RubyCallType<List<String>> DEFINE_EXAMPLE_METHOD_CALL = new RubyEvalCallType("define_example_method") {
    @Override
    public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
      // Only the first argument matters: a call such as define_example_method :focus gives the
      // stub-relative FQN for focus, turned into its singleton-class form to match the
      // CLASS_METHOD symbol that processExampleMethod reports. A call with no data sinks nothing.
      List<String> data = callStub.getCallData().getData(this);
      if (!data.isEmpty()) {
        FQN fqn = RStubNamespaceElement.getFQNForStub(callStub, data.get(0));
        // The singleton check keeps an FQN that already names a singleton class from being wrapped
        // a second time.
        if (!RObjectClass.isSingletonFQN(fqn)) {
          fqn = RObjectClass.makeSingletonClassFQN(fqn);
        }
        RubyResolutionIndex.sink(fqn, sink);
      }
    }

    @Override
    public boolean process(Processor<Symbol> processor, Symbol frontHandler, RCall call, PsiElement curElement) {
      return RSpecCallTypeProvider.processExampleMethod(processor, frontHandler, call, this);
    }
  };

  public static final RubyCallType<List<String>> DEFINE_NESTED_SHARED_GROUP_METHOD = new RubyEvalCallType("define_nested_shared_group_method") {
    @Override
    public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
      // Indexed like define_example_method: the first argument, forced to a singleton-class FQN.
      List<String> data = callStub.getCallData().getData(this);
      if (!data.isEmpty()) {
        FQN fqn = RStubNamespaceElement.getFQNForStub(callStub, data.get(0));
        if (!RObjectClass.isSingletonFQN(fqn)) {
          fqn = RObjectClass.makeSingletonClassFQN(fqn);
        }
        RubyResolutionIndex.sink(fqn, sink);
      }
    }

    @Override
    public boolean process(Processor<Symbol> processor, Symbol frontHandler, RCall call, PsiElement curElement) {
      return RSpecCallTypeProvider.processExampleMethod(processor, frontHandler, call, this);
    }
  };

  /**
   * Unlike the example-method types, this one passes true to getFQNForStub instead of converting
   * to a singleton FQN itself, and it returns false from isClosureStatementsInsideCodeBlock.
   */
  private static final RubyCallType<List<String>> DEFINE_EXAMPLE_GROUP_METHOD_CALL = new RubyEvalCallType("define_example_group_method") {
    @Override
    public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
      List<String> data = callStub.getCallData().getData(this);
      if (!data.isEmpty()) {
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(callStub, data.get(0), true), sink);
      }
    }

    @Override
    public boolean isClosureStatementsInsideCodeBlock() {
      return false;
    }

    @Override
    public boolean process(Processor<Symbol> processor, Symbol frontHandler, RCall call, PsiElement curElement) {
      return RSpecCallTypeProvider.processExampleMethod(processor, frontHandler, call, this);
    }
  };

  /**
   * Indexes its first argument the same way as define_example_group_method, with the extra true
   * flag, but keeps the inherited closure handling.
   */
  public static final RubyCallType<List<String>> ALIAS_EXAMPLE_TO_CALL = new RubyEvalCallType("alias_example_to") {
    @Override
    public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
      List<String> data = callStub.getCallData().getData(this);
      if (!data.isEmpty()) {
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(callStub, data.get(0), true), sink);
      }
    }

    @Override
    public boolean process(Processor<Symbol> processor, Symbol frontHandler, RCall call, PsiElement curElement) {
      return RSpecCallTypeProvider.processExampleMethod(processor, frontHandler, call, this);
    }
  };

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    // Registers all eleven constants, including the private DEFINE_EXAMPLE_GROUP_METHOD_CALL,
    // which is used only here.
    registry.registerCallTypes(REQUIRE_RSPEC_CALL,
                               HELPER_NAME_CALL,
                               DEFINE_EXAMPLE_GROUP_METHOD_CALL,
                               DEFINE_EXAMPLE_METHOD_CALL,
                               DEFINE_NESTED_SHARED_GROUP_METHOD,
                               ALIAS_EXAMPLE_TO_CALL,
                               DYNAMIC_MATCHER_METHOD_DEFINE_CALL,
                               DYNAMIC_MATCHER_METHOD_MATCHER_CALL,
                               LET_CALL,
                               LET_BEFORE_CALL,
                               SUBJECT_CALL);
  }

  /**
   * Reports the call's first argument as a class method owned by frontHandler. The name must pass
   * TextUtil.isMethodName, and the RSpec 2.x default example group base class must be found in the
   * project; that symbol only gates the report and is not passed on. Returns false only when the
   * processor asks to stop; every skipped case returns true so the search goes on.
   */
  private static boolean processExampleMethod(Processor<Symbol> processor,
                                              Symbol frontHandler,
                                              RCall currentFile,
                                              RubyEvalCallType callType) {
    // getData(callType) reads the data stored for this particular call type; an empty list means
    // there is nothing to report.
    List<String> methodNames = currentFile.getData(callType);
    if (!methodNames.isEmpty()) {
      String name = methodNames.get(0);
      if (TextUtil.isMethodName(name)) {
        Symbol builtinExampleGroupFunction =
          RSpecExampleGroupUtil.getDefaultExampleGroupBaseClass_RSpec2x(frontHandler.getProject());
        if (builtinExampleGroupFunction != null && !processor
          .process(new PsiElementSymbol<>(currentFile, name, Type.CLASS_METHOD, frontHandler))) {
          return false;
        }
      }
    }
    return true;
  }
}
