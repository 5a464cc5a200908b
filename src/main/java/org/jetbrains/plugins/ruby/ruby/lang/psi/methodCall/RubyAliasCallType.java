/*
 * Handles alias-style calls whose argument list holds the new names in its first half and the old
 * names in its second half. Two-argument calls get a reference from the new name back to the call
 * and, when the old name is a symbol, name or string literal, a method reference from the old
 * name. Stubs outside method bodies index each new name as a qualified name in the resolution
 * index. Symbol processing turns each pair into an AliasSymbol, and a structure presentation shows
 * the call with the alias icon.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.MethodReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.StringOrSymbolReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Call type for alias calls: references go from the new name to the call and from the old name to the aliased method.
 */
public class RubyAliasCallType extends RubyEvalCallType implements CallTypeWithStructurePresentation {
  public RubyAliasCallType(@NonNls String debugName) {
    super(debugName);
    // This icon is the one the structure presentation returns through getIcon.
    withIcon(AllIcons.Nodes.Alias);
  }


  @Override
  public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, List<RPsiElement> arguments) {
    // Any argument count other than two yields no references at all.
    if (arguments.size() == 2) {

      ArrayList<PsiReference> references = new ArrayList<PsiReference>();
      references.add(new SelfNewNameReference(rCall, arguments.get(0)));

      // Null when the old name is not a symbol, name or string literal; the new-name reference is
      // still kept.
      PsiReference ref = createAliasReference(rCall, arguments.get(1));
      if (ref != null) {
        references.add(ref);
      }
      return references;
    }
    return Collections.emptyList();
  }


  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // Argument strings stored for this call type in the stub's call data.
    List<String> callArguments = stub.getCallData().getData(this);
    final RContainer directParentContainer = stub.getParentStubOfType(RContainer.class);
    if (directParentContainer instanceof RMethod) {
      // skip aliases defined in methods
      return;
    }
    // the first half of the arguments holds the new names
    if (callArguments.size() % 2 == 0) {
      // An odd count indexes nothing; with four arguments only indexes 0 and 1, the new names, are
      // sunk.
      for (int i = 0; i < callArguments.size() / 2; i++) {
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, callArguments.get(i)), sink);
      }
    }
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol symbol, RCall call, PsiElement invocationPoint) {
    List<String> callArguments = call.getData(this);
    // Odd argument counts cannot be paired, so they produce no symbols.
    if (callArguments.size() % 2 == 0) {
      boolean result = true;
      for (int i = 0; result && i < callArguments.size() / 2; i++) {
        // Pairs new name i with old name at i + half; e.g. four arguments pair 0 with 2 and 1 with
        // 3. Processing stops and false is returned as soon as a processor call returns false.
        result = processor.process(new AliasSymbol(call, callArguments.get(i), callArguments.get(i + callArguments.size() / 2), Type.ALIAS, symbol));
      }
      return result;
    } else {
      // Returning true lets the caller continue with other symbols.
      return true;
    }
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation(@NotNull final RPossibleCall call) {
    return new ItemPresentation() {
      @NotNull
      public String getPresentableText() {
        // Text is the command name, a space and colon, then the call's name.
        return getCommandName() + " :" + call.getName();
      }

      @NotNull
      public String getLocationString() {
        return RContainerPresentationUtil.getLocation(call);
      }

      @Nullable
      public Icon getIcon(boolean unused) {
        return RubyAliasCallType.this.getIcon();
      }
    };
  }

  @Nullable
  public static PsiReference createAliasReference(@NotNull RPsiElement statement, @Nullable RPsiElement oldPsiName) {
    // Returns null, meaning no reference, whenever the argument cannot be reduced to a name or
    // string literal.
    PsiElement oldName = getRefObject(oldPsiName);
    if (oldName != null) {
      return new MethodReference(statement, oldName);
    }
    return null;
  }

  @Nullable
  private static PsiElement getRefObject(RPsiElement name) {
    PsiElement referenceObject = name;
    // A symbol is unwrapped to its content so that its inner name or string is the reference
    // target.
    if (referenceObject instanceof RSymbol) {
      referenceObject = ((RSymbol) name).getContent();
    }
    if (referenceObject instanceof RFName || referenceObject instanceof RStringLiteral) {
      return referenceObject;
    }
    return null;
  }

  /** Reference from the new name argument to the alias call itself. */
  private static class SelfNewNameReference extends StringOrSymbolReference {

    SelfNewNameReference(@NotNull RPsiElement referenceElement, @NotNull PsiElement stringOrSymbol) {
      super(referenceElement, stringOrSymbol);
    }

    @NotNull
    @Override
    protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
      // Resolves to the alias call element itself, so navigating from the new name lands on the
      // call.
      return PsiElementResolveResult.createResults(new PsiElement[]{getElement()});
    }

    @NotNull
    @Override
    public String getCanonicalText() {
      // Canonical text is the raw text of the string or symbol as written.
      return getStringOrSymbol().getText();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      // Renaming works only when the string or symbol element can take a name; otherwise nothing
      // is renamed and null is returned.
      if (getStringOrSymbol() instanceof PsiNamedElement) {
        return ((PsiNamedElement)getStringOrSymbol()).setName(newElementName);
      }
      return null;
    }
  }}
