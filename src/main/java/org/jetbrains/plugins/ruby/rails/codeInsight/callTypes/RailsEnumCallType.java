/*
 * Turns a Rails `enum` call in a model into synthetic methods. getCallData reads the call's
 * key-value arguments into a MyData, which maps each attribute name to its value names and carries
 * a flag saying whether scopes are generated. The storage operator writes this data to the stub
 * stream and reads it back in the same order. indexStub puts the generated method names into the
 * resolution and symbol-name indexes, and process yields matching synthetic symbols. Each symbol's
 * declaration is a MyPsiElement, which finds its way back to the value literal inside the call.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.ConstantStringInferenceResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueArray;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueHash;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public final class RailsEnumCallType extends RubyCallType<RailsEnumCallType.MyData> {

  /**
   * The constructor is private, so this is the one instance of the type.
   */
  public static final RubyCallType<?> INSTANCE = new RailsEnumCallType();

  /**
   * Marks the `value?` and `value!` methods, which are added when the parent is not a singleton
   * class.
   */
  private static final Icon INSTANCE_METHOD_ICON =
    RContainerPresentationUtil.createIconWithAccessSign(AllIcons.Nodes.Method, Visibility.PUBLIC);
  /**
   * Static-style icon for the class-level methods: the pluralized accessor and the scopes.
   */
  private static final Icon SINGLETON_METHOD_ICON =
    RContainerPresentationUtil.createIconWithAccessSign(RMethodPresentationUtil.createStaticIcon(AllIcons.Nodes.Method), Visibility.PUBLIC);

  private RailsEnumCallType() {
    super("enum");
  }

  /**
   * For example, `enum status: [:active, :archived], _scopes: false` yields {status -> [active,
   * archived]} with scopes off. With the hash form `status: {active: 0, archived: 1}`, only the
   * hash keys become value names and the mapped numbers are ignored. An argument whose value is
   * neither a hash nor an array adds nothing.
   */
  @Override
  public @NotNull MyData getCallData(@NotNull RPossibleCall call) {
    final MultiMap<String, String> enums = new MultiMap<>();
    // Scopes stay on unless a `_scopes` pair turns them off; if several such pairs appear, the
    // last one decides.
    boolean scopes = true;
    for (RAssoc assoc : ContainerUtil.filterIsInstance(call.getArguments(), RAssoc.class)) {
      final String key = RubyEvalCallType.evaluateArgument(assoc.getKey(), false).getOnlyString();
      // Skips pairs whose key does not evaluate to a single constant string, such as an
      // interpolated key.
      if (StringUtils.isEmpty(key)) {
        continue;
      }
      final RPsiElement value = assoc.getValue();
      if (key.equals("_scopes")) {
        // scopes are generated unless the option is the literal `false`
        scopes = !(value instanceof RPseudoConstant) || !RubyTokenTypes.kFALSE.toString().equals(((RPseudoConstant)value).getCommand());
      } else {
        final StringValue result = ConstantStringInferenceResult.getStringRepresentation(value);
        if (result instanceof StringValueHash) {
          final Map<StringValue, StringValue> map = ((StringValueHash)result).getStringValueMap();
          // Values that do not reduce to one non-empty string are dropped, so a dynamic entry
          // cannot produce a method named `?` or `not_`.
          enums.put(key, map.keySet().stream().map(StringValue::getOnlyString).filter(StringUtils::isNotEmpty).collect(Collectors.toList()));
        } else if (result instanceof StringValueArray) {
          final List<StringValue> list = ((StringValueArray)result).getStringValueList();
          enums.put(key, list.stream().map(StringValue::getOnlyString).filter(StringUtils::isNotEmpty).collect(Collectors.toList()));
        }
      }
    }
    return new MyData(enums, scopes);
  }

  /**
   * The names sunk here must match those process creates, or index lookups will miss them. For
   * `status: [:active]` with scopes on: `statuses`, `active` and `not_active` go on the singleton
   * class, and `active?` and `active!` go on the instance side. The data comes from the stub, so
   * no PSI parse is needed.
   */
  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    final MyData data = stub.getCallData().getData(this);
    for (Map.Entry<String, Collection<String>> entry : data.myEnums.entrySet()) {
      // The pluralized accessor is indexed even when scopes are turned off.
      sink(RObjectClass.makeSingletonClassFQN(RStubNamespaceElement.getFQNForStub(stub, StringUtil.pluralize(entry.getKey()))), sink);
      for (String value : entry.getValue()) {
        if (data.myScopes) {
          sink(RObjectClass.makeSingletonClassFQN(RStubNamespaceElement.getFQNForStub(stub, value)), sink);
          sink(RObjectClass.makeSingletonClassFQN(RStubNamespaceElement.getFQNForStub(stub, "not_" + value)), sink);
        }
        sink(RStubNamespaceElement.getFQNForStub(stub, value + "?"), sink);
        sink(RStubNamespaceElement.getFQNForStub(stub, value + "!"), sink);
      }
    }
  }

  /**
   * A call with no arguments, or with any positional argument (as in `enum :status`), is rejected.
   */
  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    return !call.getArguments().isEmpty() && ContainerUtil.and(call.getArguments(), argument -> argument instanceof RAssoc);
  }

  /**
   * The call data is kept in stubs through the storage operator below.
   */
  @Override
  public boolean isPersistent() {
    return true;
  }

  /**
   * Which methods are produced depends on the parent. A singleton class gets the pluralized
   * accessor, which returns an array of symbols, plus, when scopes are on, a `value` and
   * `not_value` pair returning a relation type. Any other parent gets `value?` and `value!`,
   * returning a boolean.
   */
  @Override
  public boolean process(@NotNull Processor<Symbol> processor, @NotNull Symbol parent, @NotNull RCall call, @Nullable PsiElement invocationPoint) {
    final Project project = parent.getProject();
    final MyData data = call.getData(this);
    final List<Symbol> symbols = new ArrayList<>();
    for (Map.Entry<String, Collection<String>> entry : data.myEnums.entrySet()) {
      if (parent instanceof SingletonClassSymbol) {
        final String key = entry.getKey();
        final RType returnType = RTypeFactory.createArrayType(project, RTypeFactory.createSymbolType(project));
        symbols.add(createSymbol(new MyPsiElement(call, StringUtil.pluralize(key), key, SINGLETON_METHOD_ICON), parent, returnType));
      }
      for (String value : entry.getValue()) {
        if (parent instanceof SingletonClassSymbol && data.myScopes) {
          // The relation type depends on the parent and the invocation point, so it is built here
          // rather than once outside the loop.
          final RType returnType = RailsTypeUtil.createActiveRecordRelationType(parent, invocationPoint);
          symbols.add(createSymbol(new MyPsiElement(call, value, value, SINGLETON_METHOD_ICON), parent, returnType));
          // The navigation name stays the bare value, so `not_active` leads to the `active`
          // literal.
          symbols.add(createSymbol(new MyPsiElement(call, "not_" + value, value, SINGLETON_METHOD_ICON), parent, returnType));
        }
        if (!(parent instanceof SingletonClassSymbol)) {
          final RType returnType = RTypeFactory.createBoolType(project);
          symbols.add(createSymbol(new MyPsiElement(call, value + "?", value, INSTANCE_METHOD_ICON), parent, returnType));
          symbols.add(createSymbol(new MyPsiElement(call, value + "!", value, INSTANCE_METHOD_ICON), parent, returnType));
        }
      }
    }
    // Symbols are gathered first and then handed over. Returning false as soon as the processor
    // asks to stop means the remaining symbols are never offered.
    for (Symbol symbol : symbols) {
      if (!processor.process(symbol)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected @NotNull StorageOperator<MyData> getStorageOperator() {
    return new StorageOperator<MyData>() {
      @NotNull
      @Override
      protected Storage<MyData> createStorage(@NotNull MyData data) {
        // The data is held as is; no PSI is kept.
        return () -> data;
      }


      @Override
      protected @NotNull Storage<MyData> readCallData(@NotNull StubInputStream inputStream) throws IOException {
        final MultiMap<String, String> enums = new MultiMap<>();
        // The count is read once, in the loop's initializer, before any entry is read.
        for (int i = 0, size = inputStream.readVarInt(); i < size; i++) {
          enums.put(inputStream.readNameString(), StringRefList.deserialize(inputStream).getStrings());
        }
        final boolean scopes = inputStream.readBoolean();
        return createStorage(new MyData(enums, scopes));
      }

      @Override
      protected void writeCallData(@NotNull Storage<MyData> storage, @NotNull StubOutputStream outputStream) throws IOException {
        final MyData data = storage.getData();
        final MultiMap<String, String> enums = data.myEnums;
        // The count written here must equal the number of entries the loop below writes, because
        // readCallData reads exactly that many.
        outputStream.writeVarInt(enums.size());
        for (Map.Entry<String, Collection<String>> entry : enums.entrySet()) {
          outputStream.writeName(entry.getKey());
          StringRefList.serialize(entry.getValue(), outputStream);
        }
        outputStream.writeBoolean(data.myScopes);
      }
    };
  }

  /**
   * Every symbol is typed as an instance method; the class-level ones are class-level only because
   * their parent is a singleton class. The fake declaration is attached so that navigation and
   * presentation go through MyPsiElement.
   */
  @NotNull
  private static Symbol createSymbol(@NotNull PsiNamedElement declaration, @NotNull Symbol parent, @NotNull RType returnType) {
    final RTypedSyntheticSymbol symbol =
      new RTypedSyntheticSymbol(declaration.getProject(), declaration.getName(), Type.INSTANCE_METHOD, parent, returnType,
                                Collections.emptyList());
    symbol.setLastDeclaration(declaration);
    return symbol;
  }

  /**
   * Visits every symbol, assoc key and string literal under the element. A false result only stops
   * descent into that node; its siblings are still visited.
   */
  private static void processEnumValues(@NotNull PsiElement element, @NotNull Processor<? super RPsiElement> processor) {
    element.accept(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRSymbol(@NotNull RSymbol symbol) {
        if (processor.process(symbol)) {
          super.visitRSymbol(symbol);
        }
      }

      @Override
      public void visitRAssocKey(@NotNull RAssocKey assocKey) {
        if (processor.process(assocKey)) {
          super.visitRAssocKey(assocKey);
        }
      }

      @Override
      public void visitRStringLiteral(@NotNull RStringLiteral stringLiteral) {
        if (processor.process(stringLiteral)) {
          super.visitRStringLiteral(stringLiteral);
        }
      }
    });
  }

  /**
   * Registers the full name for resolution and the short name for name lookup, so `active?` can be
   * found by its name alone.
   */
  private static void sink(@NotNull FQN fqn, @NotNull IndexSink sink) {
    RubyResolutionIndex.sink(fqn, sink);
    sink.occurrence(RubySymbolNameIndex.KEY, fqn.getShortName());
  }

  /**
   * Fake declaration for one generated method. The name it shows (for example `not_active`) can
   * differ from the name it navigates to (`active`).
   */
  private static final class MyPsiElement extends ArgumentFakePsiElement {

    private final String myNavigationElementName;
    private final Icon myIcon;

    private MyPsiElement(@NotNull RCall call, @NotNull String name, @NotNull String navigationElementName, @NotNull Icon icon) {
      super(call, name);
      myNavigationElementName = navigationElementName;
      myIcon = icon;
    }

    @Override
    public boolean equals(@Nullable Object other) {
      if (this == other) return true;
      // Equality and hashCode both cover the navigation name and the icon on top of the base
      // fields, so the instance and class variants of a name stay distinct.
      if (!super.equals(other)) return false;
      final MyPsiElement element = (MyPsiElement)other;
      return myNavigationElementName.equals(element.myNavigationElementName) && myIcon.equals(element.myIcon);
    }

    /**
     * Looks through the call's pairs for the first literal or key that evaluates to the navigation
     * name. For the pluralized accessor, the navigation name is the attribute key, so the match is
     * the key of its pair. setIfNull keeps the earliest match, because later pairs are still
     * walked after a hit.
     */
    @Override
    public @Nullable PsiElement getNameIdentifier() {
      final Ref<PsiElement> elementRef = new Ref<>();
      for (RAssoc assoc : ContainerUtil.filterIsInstance(getCall().getArguments(), RAssoc.class)) {
        processEnumValues(assoc, element -> {
          final String key = RubyEvalCallType.evaluateArgument(element, false).getOnlyString();
          if (myNavigationElementName.equals(key)) {
            elementRef.setIfNull(element);
            return false;
          }
          return true;
        });
      }
      return elementRef.get();
    }

    @Override
    public @Nullable String getTypeName() {
      return RBundle.message("rails.activeRecord.presentation.enum.type");
    }

    public @Nullable Icon getIcon() {
      return myIcon;
    }

    @Override
    public int hashCode() {
      // Combines the same three parts that equals compares, so equal elements hash equally.
      return (31 * super.hashCode() + myNavigationElementName.hashCode()) * 31 + myIcon.hashCode();
    }
  }

  /**
   * The call data that getCallData builds from PSI and the storage operator rebuilds from stubs.
   */
  public static final class MyData {

    private final MultiMap<String, String> myEnums;
    private final boolean myScopes;

    private MyData(@NotNull MultiMap<String, String> enums, boolean scopes) {
      myEnums = new MultiMap<>(enums);
      myScopes = scopes;
    }

    @Override
    public String toString() {
      return String.format("MyData{myEnums=%s, myScopes=%s}", myEnums, myScopes);
    }

    @Override
    public boolean equals(@Nullable Object other) {
      if (this == other) return true;
      if (other == null || getClass() != other.getClass()) return false;
      final MyData data = (MyData)other;
      // Two data objects that differ only in the scopes flag are not equal, since that flag
      // changes which methods are generated.
      return myScopes == data.myScopes && myEnums.equals(data.myEnums);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myEnums, myScopes);
    }
  }
}
