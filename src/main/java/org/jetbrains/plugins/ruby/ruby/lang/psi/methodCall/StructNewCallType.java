/*
 * Models Ruby Struct.new calls as class definitions whose call data is a list of FQNs: the first
 * is the class itself, and the rest are field names taken from symbol arguments. getCallData
 * builds that list. indexStub feeds the field accessors, and for named structs the class, into the
 * indexes. process turns the same list into reader and writer symbols or a class symbol. A named
 * struct's class is backed by StructClassNameFakePsiElement, which points at the string argument
 * so the name can be navigated to and renamed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeAccessorSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AnonymousClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class StructNewCallType extends ClassModuleCallType {
  private static final String UNIQUE_NAME = "Struct.new";

  public StructNewCallType() {
    super("new", "anonymous Struct");
  }

  @NotNull
  @Override
  public List<FQN> getCallData(@NotNull RPossibleCall call) {
    // Relies on the superclass returning at least one FQN; only its first entry is used, rewrapped
    // as an anonymous class with Struct as superclass.
    List<FQN> result = super.getCallData(call);

    FQN structFQN = FQN.Builder.create(Collections.singletonList("Struct"), true);
    result = Collections.singletonList(AnonymousClassModuleSymbol.createFQNWithSuperclass(result.get(0), structFQN));

    List<RPsiElement> arguments = call.getArguments();
    if (!arguments.isEmpty() && arguments.get(0) instanceof RStringLiteral) {
      RStringLiteral rStringLiteral = (RStringLiteral) arguments.get(0);
      // A literal name counts only when it has no interpolation and is capitalized. For example,
      // Struct.new("Point", :x, :y) gives Struct joined with Point, while "point" or an
      // interpolated string keeps the anonymous FQN.
      if (!rStringLiteral.hasExpressionSubstitutions() && StringUtil.isCapitalized(rStringLiteral.getContent())) {
        result = Collections.singletonList(FQN.Builder.concat(structFQN, rStringLiteral.getContent()));
      }

      // When the first argument is a string literal it is skipped as a field, even if it was not
      // used as the name.
      return ContainerUtil.concat(result, getFields(ContainerUtil.subList(arguments, 1)));
    } else {
      return ContainerUtil.concat(result, getFields(arguments));
    }
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    return RubyCallTypeRegistry.hasReceiverWithName(possibleCall, "Struct");
  }

  @NotNull
  @Override
  public String getUniqueName() {
    return UNIQUE_NAME;
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    super.indexStub(stub, sink);

    List<FQN> args = stub.getCallData().getData(this);
    FQN fqn = args.get(0);

    // Index 0 is the class FQN, so fields start at 1.
    for (int i = 1; i < args.size(); i++) {
      String name = args.get(i).getShortName();
      RubyAttrCallType.sinkName(sink, name, name, fqn, true, true);
    }
    // Only named structs are added to the resolution index.
    if (!isAnonymousFQN(fqn)) RubyResolutionIndex.sink(fqn, sink);
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol symbol, RCall call, PsiElement invocationPoint) {
    List<FQN> args = call.getData(this);
    FQN fqn = args.get(0);
    // Fields are offered when the struct is anonymous or the symbol being processed is the struct
    // class itself. Otherwise the call declares a named class, and that class is reported instead.
    if (isAnonymousFQN(fqn) || symbol.getFQNWithNesting().equals(fqn)) {
      for (int i = 1; i < args.size(); i++) {
        String name = args.get(i).getShortName();
        // Each field yields a reader and a writer with "=" appended, so :x gives x and x=. If the
        // processor stops at either, processing ends with false.
        if (!processor.process(new AttributeAccessorSymbol(call, SerializableTypeUtil.EMPTY, name, Type.FIELD_READER, symbol))) {
          return false;
        }
        if (!processor.process(new AttributeAccessorSymbol(call, SerializableTypeUtil.EMPTY, name + "=", Type.FIELD_WRITER, symbol))) {
          return false;
        }
      }
    } else {
      Project project = symbol.getProject();
      ArgumentFakePsiElement lazyElement = new StructClassNameFakePsiElement(fqn, call);
      return processor.process(new ClassModuleSymbol(project, fqn, Type.CLASS, null, symbol) {
        @Override
        public PsiElement getPsiElement() {
          return lazyElement;
        }

        @NotNull
        @Override
        public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
          Collection<PsiElement> declarations = super.getAllDeclarations(invocationPoint);
          // Adds the fake name element once, without duplicating it if the base declarations
          // already hold it.
          if (declarations.contains(getPsiElement())) return declarations;
          return StreamEx.of(declarations).append(getPsiElement()).toList();
        }

        @Nullable
        @Override
        public Symbol getSuperClassSymbol(@Nullable PsiElement invocationPoint) {
          // The superclass is looked up as the Struct constant from the invocation point rather
          // than stored.
          return SymbolUtil.findConstantByFQN(project, FQN.of("Struct"), invocationPoint);
        }
      });
    }
    return true;
  }

  @NotNull
  private static List<FQN> getFields(@NotNull List<RPsiElement> arguments) {
    // A set drops duplicate symbols, so Struct.new(:a, :a) yields one field, but field order in
    // the result is not guaranteed.
    HashSet<FQN> fields = new HashSet<>();
    for (RPsiElement arg : arguments) {
      if (arg instanceof RSymbol) fields.add(FQN.of(((RSymbol) arg).getValue()));
    }
    return new ArrayList<>(fields);
  }

  public static boolean isClassName(@NotNull PsiElement element) {
    if (element instanceof StructClassNameFakePsiElement) return true;
    RCall call = RCallNavigator.getByRArgument(element);
    // Otherwise matches only a string literal that is the first argument of a call whose type is
    // STRUCT_NEW.
    return call != null &&
           call.getCallType() == RubyCallTypes.STRUCT_NEW
           && element.equals(call.getCallArguments().getFirstElement())
           && element instanceof RStringLiteral;
  }

  private static class StructClassNameFakePsiElement extends ArgumentFakePsiElement {
    private StructClassNameFakePsiElement(FQN fqn, RCall call) {
      super(call, fqn.getShortName());
    }

    @Nullable
    @Override
    public String getTypeName() {
      return RBundle.message("class");
    }

    public Icon getIcon() {
      return AllIcons.Nodes.Class;
    }

    @Override
    public @Nullable PsiElement getNameIdentifier() {
      return getCall().getCallArguments().getFirstElement();
    }

    @Override
    public @Nullable PsiElement setName(@NotNull String name) throws IncorrectOperationException {
      PsiElement identifier = getNameIdentifier();
      // Renaming works only when the first argument is a named element; otherwise this returns
      // null.
      if (!(identifier instanceof PsiNamedElement)) return null;
      PsiElement newIdentifier = ((PsiNamedElement)identifier).setName(name);
      // Rebuilds the fake element around the renamed literal, finding its call again from the new
      // identifier.
      return new StructClassNameFakePsiElement(FQN.of(name), RCallNavigator.getByRArgument(newIdentifier));
    }
  }
}
