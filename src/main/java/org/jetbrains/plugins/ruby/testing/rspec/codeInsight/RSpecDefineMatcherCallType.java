/*
 * Handles the RSpec matcher-definition commands define and matcher so that the matcher name
 * becomes an instance method of the RSpec::Matchers module. At indexing time indexStub records the
 * name in the resolution, dynamic-method and symbol-name indexes. At resolution time process
 * checks two things: the call must be an RSpec definition, and the element being resolved must
 * live in test sources. Only then does process report the symbol. Both paths accept only a single
 * argument that is a valid method name.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RSpecDefineMatcherCallType extends RubyEvalCallType {

  public static final String DEFINE_ID = "define";
  public static final String MATCHER_ID = "matcher";

  // Short name of the RSpec::Matchers module
  public static final String RSPEC_MATCHERS_MODULE_SHORT_NAME = "Matchers";
  /**
   * Fully qualified name used to look up the Matchers module when a matcher symbol is reported.
   */
  private static final String RSPEC_MATCHERS_FQN = "RSpec::" + RSPEC_MATCHERS_MODULE_SHORT_NAME; 

  private static final String PREFIX = "RSpec::Matchers";

  /**
   * Exact commands accepted when a call carries the RSpec::Matchers prefix: the define and matcher
   * forms, with or without the DSL submodule.
   */
  private static final String[] PRESENTATIONS = {
    PREFIX + "." + DEFINE_ID,
    PREFIX + "." + MATCHER_ID,
    PREFIX + "::DSL." + DEFINE_ID,
    PREFIX + "::DSL." + MATCHER_ID
  };

  

  /**
   * URL fragment that marks files inside the RSpec library; unqualified calls in such files count
   * as matcher definitions.
   */
  private static final String RSPEC_SRC_FILE_MARKER = "/lib/rspec/";

  /**
   * s is the call command; the provider builds one instance with DEFINE_ID and one with
   * MATCHER_ID.
   */
  public RSpecDefineMatcherCallType(@NonNls String s) {
    super(s);
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol frontHandler, RCall currentFile, PsiElement curElement) {
    // Unqualified calls need a physical file; a containing file without one is not treated as
    // a source of matcher definitions.
    if (currentFile != null) {
      String command = currentFile.getCommand();
      PsiFile containingFile = currentFile.getContainingFile();
      VirtualFile vf = containingFile.getVirtualFile();
      // vf may be null, in which case isRSpecDefineCall rejects every unqualified command and
      // accepts only the exact PRESENTATIONS.
      boolean rspecDefineCall = isRSpecDefineCall(command, vf);
      // The test-sources check uses the file of curElement, the element being resolved, not the
      // file holding the definition.
      VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(curElement);
      if (rspecDefineCall && virtualFile != null && TestSourcesFilter.isTestSources(virtualFile, currentFile.getProject())) {
        // A false result from the processor means stop, and it is passed straight back.
        if (!processDynamicMatcherMethod(processor, currentFile)) return false;
      }
    }
    return true;
  }

  private static boolean isRSpecDefineCall(@NotNull String command, @Nullable VirtualFile file) {
    // Qualified commands must match a PRESENTATIONS entry exactly; RSpec::Matchers.define passes,
    // while RSpec::Matchers.define_negated_matcher has the prefix but matches none and returns
    // false without reaching the URL check.
    if (command.startsWith(PREFIX)) {
      for (String presentation : PRESENTATIONS) {
        if (presentation.equals(command)) {
          return true;
        }
      }
    }
    else {
      // `Factory.define` is never treated as a matcher definition.
      if (command.equals("Factory.define")) {
        return false;
      }
      // Any other command, such as a bare define, is accepted only when its file's URL contains
      // /lib/rspec/; a null file gives false.
      String url = file != null ? file.getUrl() : null;
      if (url != null && url.contains(RSPEC_SRC_FILE_MARKER)) {
        return true;
      }
    }
    return false;
  }

  private static boolean processDynamicMatcherMethod(Processor<Symbol> processor, RCall currentFile) {
    // currentFile.getData() supplies the call's argument strings; a call without a usable name is
    // skipped with true so resolution continues.
    final List<String> callArguments = currentFile.getData();
    final String matcher_name = getMatcherName(callArguments);
    if (matcher_name == null) return true;

    final Project project = currentFile.getProject();
    // If the project has no RSpec::Matchers module the matcher is not reported, and true is
    // returned to keep searching.
    final Symbol matchersModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, RSPEC_MATCHERS_FQN, null);
    if (matchersModule != null) {
      // The matcher becomes an instance method of the Matchers module, with the defining call as
      // its PSI element.
      return processor.process(new PsiElementSymbol<>(currentFile, matcher_name, Type.INSTANCE_METHOD, matchersModule));
    }
    return true;
  }

 
  /**
   * Returns the sole argument when it is a valid method name; a list holding only be_even gives
   * be_even, while an empty list, two arguments or a string that is not a method name give null.
   */
  @Nullable
  private static String getMatcherName(@NotNull final List<String> callArguments) {
    if (callArguments.size() != 1) {
       return null;
    }

    final String matcher_name = callArguments.get(0);
    if (!TextUtil.isMethodName(matcher_name)) {
      return null;
    }

    return matcher_name;
  }

  @Override
  public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
    List<String> args = callStub.getCallData().getData(this);
    final String matcherName = getMatcherName(args);
    if (matcherName == null) return;

    // Indexes the matcher under its stub-relative FQN, records Matchers in the dynamic-method
    // declarations index and the bare name in the symbol-name index, so lookups by any of these
    // keys can reach this call.
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(callStub, matcherName), sink);
    sink.occurrence(RubyDynamicMethodsDeclarationsIndex.KEY, RSPEC_MATCHERS_MODULE_SHORT_NAME);
    sink.occurrence(RubySymbolNameIndex.KEY, matcherName);
  }

}
