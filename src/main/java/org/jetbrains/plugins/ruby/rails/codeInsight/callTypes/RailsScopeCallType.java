/*
 * Handles Rails scope declarations: the scope name is the first item of the call's data, and calls
 * without a name are skipped in every path that reads it. For a named scope, the code indexes it
 * under its namespace-qualified name and its bare name. It also defines a synthetic class-method
 * symbol whose return type is an ActiveRecord relation, and presents the call in the structure
 * view. MyPsiElement wraps the call and the name into a declaration target that supplies the type
 * name and icon and supports renaming.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubySymbolDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public final class RailsScopeCallType extends RubySymbolDefiningCallType implements CallTypeWithStructurePresentation {

  @SuppressWarnings("deprecation")
  public static final RubyCallType<List<String>> INSTANCE = new RailsScopeCallType();

  /**
   * Built once and shared by the structure-view presentation and every MyPsiElement: a static
   * method icon marked as public.
   */
  private static final Icon ICON = RContainerPresentationUtil.createIconWithAccessSign(
      RMethodPresentationUtil.createStaticIcon(AllIcons.Nodes.Method), Visibility.PUBLIC
  );

  private RailsScopeCallType() {
    super("scope", Type.CLASS_METHOD);
    withSkipHashArguments();
  }

  @NotNull
  @Override
  public RPsiElement getStructureViewElement(@NotNull RPossibleCall possibleCall) {
    // A scope written with a block arrives as an RBlockCall; the inner call is the one that holds
    // the arguments and the extracted data.
    RPossibleCall call = possibleCall instanceof RBlockCall ? ((RBlockCall)possibleCall).getCall() : possibleCall;
    String name = ContainerUtil.getFirstItem(call.getData(this));

    // Falls back to the original element, the block wrapper included, when the inner call is not
    // an RCall or no name was extracted.
    return call instanceof RCall && name != null ? new MyPsiElement((RCall)call, name) : possibleCall;
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation(@NotNull RPossibleCall call) {
    return new ItemPresentation() {
      @NotNull
      @Override
      public String getPresentableText() {
        // The name is recomputed on each request, and a missing name shows the localized "unknown"
        // text instead of null.
        String name = ContainerUtil.getFirstItem(call.getData(RailsScopeCallType.this));
        return StringUtil.notNullize(name, RBundle.message("ruby.presentation.unknown"));
      }

      @NotNull
      @Override
      public String getLocationString() {
        return RContainerPresentationUtil.getLocation(call);
      }

      @Nullable
      @Override
      public Icon getIcon(boolean unused) {
        return ICON;
      }
    };
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    String name = ContainerUtil.getFirstItem(stub.getCallData().getData(this));

    // Null and empty names are not indexed, so no entry is ever written under an empty key.
    if (StringUtil.isNotEmpty(name)) {
      // The name is qualified by the namespace that encloses the stub, which lets resolution find
      // the scope through its class.
      FQN fqn = RStubNamespaceElement.getFQNForStub(stub, name, true);

      //noinspection ConstantConditions
      RubyResolutionIndex.sink(fqn, sink);
      // The bare name is also recorded, so the scope can be looked up by name alone, regardless of
      // namespace.
      sink.occurrence(RubySymbolNameIndex.KEY, name);
    }
  }

  @Override
  public boolean process(@NotNull Processor<Symbol> processor,
                         @NotNull Symbol parent,
                         @NotNull RCall call,
                         @Nullable PsiElement invocationPoint) {
    String name = ContainerUtil.getFirstItem(call.getData(this));

    // Returning true when there is no name skips the symbol and lets processing continue.
    if (StringUtil.isEmpty(name)) {
      return true;
    }
    Symbol symbol = createSymbol(call, name, parent, invocationPoint);
    // The processor's answer is passed back, so a false result stops further symbol processing.
    return processor.process(symbol);
  }

  @NotNull
  private Symbol createSymbol(@NotNull RCall declaration, @NotNull String name, @NotNull Symbol parent, @Nullable PsiElement invocationPoint) {
    // The symbol's type is a relation derived from the parent symbol and the call site, not from
    // anything in the scope body.
    RType returnType = RailsTypeUtil.createActiveRecordRelationType(parent, invocationPoint);
    // The synthetic method is given no parameters, even when the scope's lambda declares some.
    List<ArgumentInfo> argumentInfos = Collections.emptyList();
    RTypedSyntheticSymbol symbol = new RTypedSyntheticSymbol(declaration.getProject(), name, mySymbolType, parent, returnType, argumentInfos);
    // Declaring the symbol through the wrapper links it back to both the scope call and its name.
    symbol.setLastDeclaration(new MyPsiElement(declaration, name));
    return symbol;
  }

  /**
   * Fake PSI element that stands for the scope's name argument inside its call, so the scope can
   * be shown, navigated to and renamed like a declaration.
   */
  private static final class MyPsiElement extends ArgumentFakePsiElement {
    private MyPsiElement(@NotNull RCall call, @NotNull String name) {
      super(call, name);
    }

    @NotNull
    @Override
    public String getTypeName() {
      return RBundle.message("rails.activeRecord.presentation.scope.type");
    }

    @NotNull
    @Override
    public Icon getIcon() {
      return ICON;
    }

    @Nullable
    @Override
    public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
      // Renaming works by renaming the name argument itself and then rebuilding the wrapper around
      // the call that now contains it.
      PsiElement identifier = getNameIdentifier();

      if (!(identifier instanceof PsiNamedElement)) {
        // The rename fails with null when the identifier cannot itself be renamed.
        return null;
      }
      PsiElement newIdentifier = ((PsiNamedElement)identifier).setName(name);
      RCall newCall = RCallNavigator.getByRArgument(newIdentifier);
      // Null when the renamed identifier is no longer an argument of a call.
      return newCall != null ? new MyPsiElement(newCall, name) : null;
    }
  }
}
