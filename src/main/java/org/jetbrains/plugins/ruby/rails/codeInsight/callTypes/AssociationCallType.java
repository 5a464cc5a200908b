/*
 * Treats a Rails association declaration call such as `has_many :posts` as a call type and derives
 * the accessor methods that the association adds to its model. getCallData evaluates the first
 * argument and the option values into an immutable MyData record, which the storage operator
 * writes to and reads from stubs in one fixed field order. indexStub puts the derived accessor
 * names into the resolution and symbol-name indexes, and process builds matching synthetic symbols
 * with return types at resolve time. The association kind, taken from the command name, chooses
 * between build_/create_/reload_ methods and the _ids accessors. MyPsiElement acts as the
 * declaration of each synthetic symbol and points navigation and rename at the association's name
 * argument.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeUtil;
import org.jetbrains.plugins.ruby.rails.lang.psi.stubs.indexes.RailsPolymorphicAssociationNameIndex;
import org.jetbrains.plugins.ruby.rails.lang.psi.stubs.indexes.RailsPolymorphicAssociationRefereeIndex;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;

/**
 * The generic parameter ties every call.getData(this) lookup in this class to MyData.
 */
public class AssociationCallType extends RubyCallType<AssociationCallType.MyData>
  implements CallTypeWithStructurePresentation {

  /**
   * The command is the called method's name, for example `belongs_to` or `has_many`;
   * getAssociationType later maps it to an AssociationType.
   */
  public AssociationCallType(@NotNull String command) {
    super(command);
  }

  /**
   * Value object holding the evaluated association arguments; a null string field means the option
   * was absent or could not be evaluated.
   */
  public static final class MyData {
    @Nullable
    private final String myName;
    @Nullable
    private final String myAs;
    @Nullable
    private final String myThrough;
    @NotNull
    private final FQN myClassNameFqn;
    @Nullable
    private final String mySource;
    @NotNull
    private final FQN mySourceTypeFqn;
    private final boolean myPolymorphic;

    /**
     * The two FQN fields are non-null because getCallData and readCallData build them through
     * FQN.ofNullable or deserialization, never from a raw null.
     */
    private MyData(@Nullable String name,
                   @Nullable String as,
                   @Nullable String through,
                   @NotNull FQN classNameFqn,
                   @Nullable String source,
                   @NotNull FQN sourceTypeFqn,
                   boolean polymorphic) {
      myName = name;
      myAs = as;
      myThrough = through;
      myClassNameFqn = classNameFqn;
      mySource = source;
      mySourceTypeFqn = sourceTypeFqn;
      myPolymorphic = polymorphic;
    }

    /**
     * Compares all seven fields, so two calls with identical arguments and options yield equal
     * data, and hashCode below hashes the same fields.
     */
    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final MyData myData = (MyData)o;
      return myPolymorphic == myData.myPolymorphic &&
             Objects.equals(myName, myData.myName) &&
             Objects.equals(myAs, myData.myAs) &&
             Objects.equals(myThrough, myData.myThrough) &&
             myClassNameFqn.equals(myData.myClassNameFqn) &&
             Objects.equals(mySource, myData.mySource) &&
             mySourceTypeFqn.equals(myData.mySourceTypeFqn);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myAs, myThrough, myClassNameFqn, mySource, mySourceTypeFqn, myPolymorphic);
    }

    @Override
    @NotNull
    public String toString() {
      return String.format(
        "MyData{myName='%s', myAs='%s', myThrough='%s', myClassNameFqn=%s, mySource='%s', mySourceTypeFqn=%s, myPolymorphic=%s}",
        myName, myAs, myThrough, myClassNameFqn, mySource, mySourceTypeFqn, myPolymorphic);
    }
  }

  @Override
  @NotNull
  public MyData getCallData(@NotNull RPossibleCall call) {
    // The association name comes from the first argument as a string or symbol, so `has_many
    // :posts` yields "posts"; isCompatible ensures at least one argument exists.
    final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(ContainerUtil.getFirstItem(call.getArguments()));
    final String as = RubyInterpretUtil.evaluateOptionValue(call, "as");
    final String through = RubyInterpretUtil.evaluateOptionValue(call, "through");
    FQN classNameFqn = FQN.ofNullable(RubyInterpretUtil.evaluateOptionValue(call, "class_name"));
    String source = RubyInterpretUtil.evaluateOptionValue(call, "source");
    FQN sourceTypeFqn = FQN.ofNullable(RubyInterpretUtil.evaluateOptionValue(call, "source_type"));
    // Only an option value that evaluates exactly to the string "true" counts as polymorphic; a
    // missing or other value gives false.
    boolean polymorphic = "true".equals(RubyInterpretUtil.evaluateOptionValue(call, "polymorphic"));
    return new MyData(name, as, through, classNameFqn, source, sourceTypeFqn, polymorphic);
  }

  @NotNull
  @Override
  public RPsiElement getStructureViewElement(@NotNull RPossibleCall possibleCall) {
    // For a block call the inner call carries the arguments, so the data is read from it rather
    // than from the block wrapper.
    final RPossibleCall call = possibleCall instanceof RBlockCall ? ((RBlockCall)possibleCall).getCall() : possibleCall;
    String name = call.getData(this).myName;
    // Without a resolvable name there is nothing to show, so the original call itself is returned
    // as the structure element.
    if (call instanceof RCall && name != null) {
      return new MyPsiElement((RCall)call, name, name, RFieldAttrPresentationUtil.ATTR_READER_ICON);
    }

    return possibleCall;
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    // Runs at indexing time on stub data only, so every name here is built from stored MyData
    // without PSI access.
    final MyData data = stub.getCallData().getData(this);
    final String name = data.myName;
    if (name == null) {
      // An unnamed association contributes no index entries at all.
      return;
    }

    // The `as:` value is recorded so that the polymorphic side can find the associations that
    // refer to it by that interface name.
    if (StringUtil.isNotEmpty(data.myAs)) {
      sink.occurrence(RailsPolymorphicAssociationRefereeIndex.KEY, data.myAs);
    }
    if (data.myPolymorphic) {
      sink.occurrence(RailsPolymorphicAssociationNameIndex.KEY, name);
    }

    // For a singular association named "author" this indexes author, author=, build_author,
    // create_author, create_author! and reload_author; for a plural one named "posts" it indexes
    // posts, posts=, post_ids and post_ids=.
    sink(stub, name, sink);
    sink(stub, name + "=", sink);
    if (AssociationsUtil.isSingularAssociation(getAssociationType())) {
      sink(stub, "build_" + name, sink);
      sink(stub, "create_" + name, sink);
      sink(stub, "create_" + name + "!", sink);
      sink(stub, "reload_" + name, sink);
    }
    else {
      // No PSI element is passed here, so getSingularName falls back to StringUtil.unpluralize,
      // while process uses the module inflector when one exists; the two paths can produce
      // different singular names.
      final String singularName = getSingularName(name);
      if (singularName != null) {
        sink(stub, singularName + "_ids", sink);
        sink(stub, singularName + "_ids=", sink);
      }
    }
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // A call with no arguments has no association name and is not treated as this call type.
    return call.getArguments().size() > 0;
  }

  @Override
  public boolean isPersistent() {
    // Returning true marks the call data as persistent, which is what the storage operator below
    // serializes into stubs.
    return true;
  }

  @Override
  public boolean process(@NotNull Processor<Symbol> processor,
                         @NotNull Symbol parent,
                         @NotNull RCall call,
                         @Nullable PsiElement place) {
    final MyData data = call.getData(this);
    final String name = data.myName;
    // Returning true here means "keep going" to the caller, so a nameless association simply adds
    // no symbols.
    if (name == null) {
      return true;
    }

    final List<Symbol> symbols =
      new ArrayList<>();

    // All generated instance methods share one public method icon, built once per call.
    final Icon methodIcon = RContainerPresentationUtil.createIconWithAccessSign(AllIcons.Nodes.Method, Visibility.PUBLIC);
    // Reader, writer and the build_/create_/reload_ methods all share this association type as
    // their return type.
    final RType returnType = RailsTypeUtil.createActiveRecordAssociationType(parent, call, place);

    symbols.add(createSymbol(new MyPsiElement(call, name, name, RFieldAttrPresentationUtil.ATTR_READER_ICON),
                             Type.FIELD_READER, parent, returnType));

    symbols.add(createSymbol(new MyPsiElement(call, name + "=", name, RFieldAttrPresentationUtil.ATTR_WRITER_ICON),
                             Type.FIELD_WRITER, parent, returnType));

    if (AssociationsUtil.isSingularAssociation(getAssociationType())) {
      // Polymorphic singular associations get no build_ or create_ symbols, while reload_ is added
      // in both cases.
      if (!data.myPolymorphic) {
        symbols.add(createSymbol(new MyPsiElement(call, "build_" + name, name, methodIcon),
                                 Type.INSTANCE_METHOD, parent, returnType));
        symbols.add(createSymbol(new MyPsiElement(call, "create_" + name, name, methodIcon),
                                 Type.INSTANCE_METHOD, parent, returnType));
        symbols.add(createSymbol(new MyPsiElement(call, "create_" + name + "!", name, methodIcon),
                                 Type.INSTANCE_METHOD, parent, returnType));
      }
      symbols.add(createSymbol(new MyPsiElement(call, "reload_" + name, name, methodIcon),
                               Type.INSTANCE_METHOD, parent, returnType));
    }
    else {
      // Passing the call lets the module's inflector singularize the name; if the module has no
      // usable inflector no _ids accessors are produced.
      final String singularName = getSingularName(name, call);
      if (singularName != null) {
        // The _ids reader and writer are typed as an array of integers rather than as the
        // association type.
        final RType intArrayType = RTypeFactory.createArrayType(call.getProject(), RTypeFactory.createIntType(call));
        symbols.add(createSymbol(new MyPsiElement(call, singularName + "_ids", name, RFieldAttrPresentationUtil.ATTR_READER_ICON),
                                 Type.FIELD_READER, parent, intArrayType));
        symbols.add(createSymbol(new MyPsiElement(call, singularName + "_ids=", name, RFieldAttrPresentationUtil.ATTR_WRITER_ICON),
                                 Type.FIELD_WRITER, parent, intArrayType));
      }
    }

    // Symbols are collected first and then handed over in order; a processor returning false stops
    // the walk and that false is passed back to the caller.
    for (Symbol symbol : symbols) {
      if (!processor.process(symbol)) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  @Override
  protected StorageOperator<MyData> getStorageOperator() {
    return new StorageOperator<MyData>() {
      @NotNull
      @Override
      protected Storage<MyData> createStorage(@NotNull MyData data) {
        // The data is kept as is; the storage only wraps the already built MyData.
        return () -> data;
      }


      @Override
      @NotNull
      protected Storage<MyData> readCallData(@NotNull StubInputStream inputStream) throws IOException {
        // Fields must be read in exactly the order writeCallData writes them; changing one side
        // alone would shift every later field in stored stubs.
        final String name = inputStream.readNameString();
        final String as = inputStream.readNameString();
        final String through = inputStream.readNameString();
        final FQN classNameFqn = FQN.Serialization.deserialize(inputStream);
        final String source = inputStream.readNameString();
        final FQN sourceTypeFqn = FQN.Serialization.deserialize(inputStream);
        final boolean polymorphic = inputStream.readBoolean();
        // Each read returns a fresh MyData from the values captured above.
        return () -> new MyData(name, as, through, classNameFqn, source, sourceTypeFqn, polymorphic);
      }

      @Override
      protected void writeCallData(@NotNull Storage<MyData> storage, @NotNull StubOutputStream outputStream) throws IOException {
        final MyData data = storage.getData();
        // Nullable strings go through writeName and are read back with readNameString, which is
        // how absent options survive the round trip.
        outputStream.writeName(data.myName);
        outputStream.writeName(data.myAs);
        outputStream.writeName(data.myThrough);
        FQN.Serialization.serialize(data.myClassNameFqn, outputStream);
        outputStream.writeName(data.mySource);
        FQN.Serialization.serialize(data.mySourceTypeFqn, outputStream);
        outputStream.writeBoolean(data.myPolymorphic);
      }
    };
  }

  @NotNull
  private AssociationType getAssociationType() {
    // The association kind is derived purely from the command name given to the constructor.
    return AssociationType.get(getCommandName());
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation(@NotNull final RPossibleCall call) {
    return new ItemPresentation() {
      @Override
      @NotNull
      public String getPresentableText() {
        final String name = call.getData(AssociationCallType.this).myName;
        // Shows the command and the symbol name, for example "has_many :posts", or the command
        // followed by the localized unknown-name text.
        return getCommandName() + " " +
               (name != null ? ":" + name : RBundle.message("ruby.presentation.unknown"));
      }

      @NotNull
      @Override
      public String getLocationString() {
        return RContainerPresentationUtil.getLocation(call);
      }

      @Nullable
      @Override
      public Icon getIcon(boolean b) {
        return AssociationCallType.this.getIcon();
      }
    };
  }

  /**
   * Wraps a fake declaration element into a typed synthetic symbol with no children, setting it as
   * last declaration so navigation lands on that element.
   */
  @NotNull
  private static Symbol createSymbol(@NotNull MyPsiElement declaration,
                                     @NotNull Type type,
                                     @Nullable Symbol parent,
                                     @NotNull RType returnType) {
    final RTypedSyntheticSymbol symbol =
      new RTypedSyntheticSymbol(declaration.getProject(), declaration.getName(), type,
                                parent, returnType, Collections.emptyList());
    symbol.setLastDeclaration(declaration);
    return symbol;
  }

  @Nullable
  private static String getSingularName(@NotNull String name) {
    return getSingularName(name, null);
  }

  @Nullable
  private static String getSingularName(@NotNull String name, @Nullable PsiElement element) {
    // A null element gives a null module, which sends the call down the unpluralize path below.
    final Module module = ObjectUtils.doIfNotNull(element, ModuleUtilCore::findModuleForPsiElement);
    if (module != null) {
      final InflectorService inflector = InflectorService.getInstance(module);
      // Without an available inflector, suggest nothing.
      return inflector != null && inflector.isInflectorAvailable() ? inflector.singularize(name) : null;
    }
    // Used when there is no element or no module, for example during indexing; "posts" would
    // become "post", and a null result suppresses the _ids names.
    return StringUtil.unpluralize(name);
  }

  /**
   * Each derived name goes into two indexes: its fully qualified form within the stub's namespace
   * for resolution, and the bare name for symbol lookup by name.
   */
  private static void sink(@NotNull RPossibleCallStub<?> stub, @NotNull String name, @NotNull IndexSink sink) {
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, name), sink);
    sink.occurrence(RubySymbolNameIndex.KEY, name);
  }

  /**
   * The element's own name may be a derived one such as "create_author!", while the navigation
   * name stays the plain association name so the argument can still be found.
   */
  private static final class MyPsiElement extends ArgumentFakePsiElement {
    private final String myNavigationElementName;
    private final Icon myIcon;

    private MyPsiElement(@NotNull RCall call,
                         @NotNull String name,
                         @NotNull String navigationElementName,
                         @NotNull Icon icon) {
      super(call, name);
      myNavigationElementName = navigationElementName;
      myIcon = icon;
    }

    @Override
    @NotNull
    public String getTypeName() {
      return RBundle.message("rails.activeRecord.presentation.association.type");
    }

    @Override
    @Nullable
    public PsiElement getNameIdentifier() {
      // Looks up the call argument matching the plain association name, so every derived accessor
      // navigates to the same `:author` argument.
      return getArgumentByName(myNavigationElementName);
    }

    @Override
    @Nullable
    public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
      // Rename only works when that argument is itself a named element; otherwise null signals
      // that nothing was renamed.
      final PsiElement oldNameIdentifier = getNameIdentifier();
      if (!(oldNameIdentifier instanceof PsiNamedElement)) {
        return null;
      }

      PsiElement newIdentifier = ((PsiNamedElement)oldNameIdentifier).setName(name);
      // After the argument is renamed, the enclosing call is found again from the new identifier,
      // since the old call reference may no longer be the live one.
      final RCall newCall = RCallNavigator.getByRArgument(newIdentifier);
      // The new element keeps the icon and takes the new name as both its name and navigation name.
      return newCall != null ? new MyPsiElement(newCall, name, name, myIcon) : null;
    }

    public @NotNull Icon getIcon() {
      return myIcon;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Equality extends the superclass comparison with the navigation name and icon, and hashCode
      // folds in the same two fields to stay consistent.
      if (!super.equals(o)) return false;
      final MyPsiElement that = (MyPsiElement)o;
      return myNavigationElementName.equals(that.myNavigationElementName) &&
             myIcon.equals(that.myIcon);
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + myNavigationElementName.hashCode();
      result = 31 * result + myIcon.hashCode();
      return result;
    }
  }

  @Nullable
  public static String getName(@NotNull RPossibleCall call) {
    // Each static getter checks the call's type first, so calls of any other type give null, false
    // or FQN.INVALID instead of failing.
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType ? call.getData((AssociationCallType)callType).myName : null;
  }

  @Nullable
  public static String getAs(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType ? call.getData((AssociationCallType)callType).myAs : null;
  }

  @Nullable
  public static String getThrough(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType ? call.getData((AssociationCallType)callType).myThrough : null;
  }

  @NotNull
  public static FQN getClassNameFqn(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType ? call.getData((AssociationCallType)callType).myClassNameFqn : FQN.INVALID;
  }

  @Nullable
  public static String getSource(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType ? call.getData((AssociationCallType)callType).mySource : null;
  }

  @NotNull
  public static FQN getSourceTypeFqn(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType
           ? call.getData((AssociationCallType)callType).mySourceTypeFqn
           : FQN.INVALID;
  }

  public static boolean isPolymorphic(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    return callType instanceof AssociationCallType && call.getData((AssociationCallType)callType).myPolymorphic;
  }
}
