/*
 * Turns a single PSI element found inside a container into a Symbol whose parent is mySymbol, and
 * hands it to a SymbolPsiProcessor. process() resets the cached result to true and dispatches
 * through accept to one of the visit methods. The visit methods mostly skip the element when the
 * processor asks for a different name, and otherwise store the processor's verdict in myResult:
 * true to keep going, false to stop. Element kinds without an override leave the result at true.
 * Classes and modules first feed their documentation symbols to the processor, and only then the
 * container's own symbol.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FieldSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class SymbolContainerVisitor extends RubyElementVisitor {
  private final SymbolPsiProcessor myProcessor;
  private final Symbol mySymbol;
  private final PsiElement myInvocationPoint;

  /**
   * Outcome of the last visit, read by process and getResult. The constructor leaves it empty, so
   * process or reset must run before getResult unboxes it.
   */
  private Ref<Boolean> myResult; //cache result


  public SymbolContainerVisitor(final SymbolPsiProcessor processor, Symbol symbol, final PsiElement invocationPoint) {
    myInvocationPoint = invocationPoint;
    myResult = new Ref<Boolean>();
    myProcessor = processor;
    mySymbol = symbol;
  }

  /**
   * Each call starts from true, so a visit that sets nothing reports continue.
   */
  public boolean process(@NotNull final PsiElement element) {
    reset();
    element.accept(this);
    return myResult.get();
  }

  public void reset() {
    myResult = new Ref<Boolean>(true);
  }

  public boolean getResult() {
    return myResult.get();
  }

  // true when the processor looks for another name, so the symbol can be skipped
  private boolean checkName(final String symbolName) {
    final String name2search = myProcessor.getName();
    return name2search != null && !name2search.equals(symbolName);
  }

  @Override
  public void visitRAliasStatement(final RAliasStatement rAliasStatement) {
    ProgressIndicatorProvider.checkCanceled();
    final String newName = rAliasStatement.getNewName();
    // An alias without a new name yields no symbol and does not stop the walk.
    if (newName == null) {
      myResult.set(true);
      return;
    }

    myResult.set(checkName(newName) ||
                 myProcessor.process(new AliasSymbol(rAliasStatement, newName, rAliasStatement.getOldName(), Type.ALIAS, mySymbol)));
  }

  @Override
  public void visitRCall(final RCall rCall) {
    ProgressIndicatorProvider.checkCanceled();

    final RubyCallType<?> callType = rCall.getCallType();
    // The call type decides which symbols the call defines, such as those created by attribute or
    // include calls, and passes them to the processor itself. Its boolean becomes the result.
    myResult.set(callType.process(myProcessor, mySymbol, rCall, myInvocationPoint));
  }

  @Override
  public void visitRBlockCall(RBlockCall blockCall) {
    // A block call is handled exactly as its inner call, so the result comes from that call's
    // visit. There is no separate cancel check here.
    blockCall.getCall().accept(this);
  }

  @Override
  public void visitRClass(final RClass rClass) {
    ProgressIndicatorProvider.checkCanceled();

    processDocumentationSymbolsHolder(rClass);
    // If a documentation symbol made the processor stop, the class symbol itself is not offered.
    if (!myResult.get()) return;

    // TODO: class variables
    myResult.set(checkName(rClass.getName()) ||
                 processIfNotNull(SymbolUtil.getSymbolByContainer(rClass, mySymbol)));
  }

  @Override
  public void visitRModule(final RModule rModule) {
    ProgressIndicatorProvider.checkCanceled();

    processDocumentationSymbolsHolder(rModule);
    // Same early exit as for classes, when a documentation symbol already stopped the processor.
    if (!myResult.get()) return;

    // TODO: module variables
    myResult.set(checkName(rModule.getName()) ||
                 processIfNotNull(SymbolUtil.getSymbolByContainer(rModule, mySymbol)));
  }

  @Override
  public void visitRObjectClass(final RObjectClass rObjectClass) {
    // Only the cancel check runs here, so the result keeps its reset value of true.
    ProgressIndicatorProvider.checkCanceled();
  }

  @Override
  public void visitRMethod(final RMethod rMethod) {
    ProgressIndicatorProvider.checkCanceled();
    myResult.set(checkName(rMethod.getName()) ||
                 myProcessor.process(new RMethodSymbolImpl(rMethod, mySymbol)));
  }

  @Override
  public void visitRSingletonMethod(final RSingletonMethod rsMethod) {
    ProgressIndicatorProvider.checkCanceled();
    // Singleton methods become the same kind of method symbol as ordinary methods, with the same
    // name filter.
    myResult.set(checkName(rsMethod.getName()) ||
                 myProcessor.process(new RMethodSymbolImpl(rsMethod, mySymbol)));
  }

  @Override
  public void visitRConstant(final RConstant rConstant) {
    ProgressIndicatorProvider.checkCanceled();

    myResult.set(checkName(rConstant.getName()) ||
                 myProcessor.process(new PsiElementSymbol(rConstant,
                                                          rConstant.getName(),
                                                          Type.CONSTANT,
                                                          mySymbol)));
  }

  @Override
  public void visitRGlobalVariable(final RGlobalVariable rGlobalVariable) {
    ProgressIndicatorProvider.checkCanceled();

    // The sigil is prepended for both the name check and the symbol name. A processor searching
    // for a global must therefore ask with it: "$stdout" matches a variable whose getName returns
    // "stdout".
    myResult.set(checkName('$' + rGlobalVariable.getName()) ||
                 myProcessor.process(new PsiElementSymbol(rGlobalVariable,
                                                          '$' + rGlobalVariable.getName(),
                                                          Type.GLOBAL_VARIABLE,
                                                          mySymbol)));
  }

  @Override
  public void visitRInstanceVariable(final RInstanceVariable rInstanceVariable) {
    ProgressIndicatorProvider.checkCanceled();

    // Instance variables are wrapped as FieldSymbol instead of a PsiElementSymbol with a type.
    myResult.set(checkName(rInstanceVariable.getName()) || myProcessor.process(new FieldSymbol(rInstanceVariable, rInstanceVariable.getName(), mySymbol)));
  }

  @Override
  public void visitRClassVariable(final RClassVariable rClassVariable) {
    ProgressIndicatorProvider.checkCanceled();
    myResult.set(checkName(rClassVariable.getName()) ||
                 myProcessor.process(new PsiElementSymbol(rClassVariable, rClassVariable.getName(), Type.CLASS_FIELD, mySymbol)));
  }

  /**
   * Called only with RClass and RModule, which is what makes the RPsiElement cast hold. With a
   * name, only the matching entry is tried, and a miss leaves myResult untouched. Without a name,
   * every documentation symbol is offered in map order, and the loop stops at the first false.
   */
  private void processDocumentationSymbolsHolder(@NotNull final RDocumentationSymbolsHolder holder) {
    if (myProcessor.getName() != null) {
      final DocumentationSymbol symbol = holder.getDocumentationSymbols().get(myProcessor.getName());
      if (symbol != null) {
        myResult.set(myProcessor.process(symbol.getSyntheticSymbol(mySymbol, (RPsiElement) holder, myInvocationPoint)));
      }
    }
    else {
      for (DocumentationSymbol symbol : holder.getDocumentationSymbols().values()) {
        myResult.set(myProcessor.process(symbol.getSyntheticSymbol(mySymbol, (RPsiElement)holder, myInvocationPoint)));
        if (!myResult.get()) return;
      }
    }
  }

  /**
   * An absent symbol counts as continue, so a missing container symbol never ends the search.
   */
  private boolean processIfNotNull(@Nullable Symbol symbol) {
    if (symbol != null) {
      return myProcessor.process(symbol);
    }
    return true;
  }
}
