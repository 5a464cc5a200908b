/*
 * Turns attribute-declaring calls into a list of name and type pairs, stores that list in stubs,
 * indexes the accessor names, and yields accessor symbols while symbols are processed. getCallData
 * evaluates each argument to the names it may produce and pairs each name with a type taken from a
 * comment or a documentation symbol. AttrStorageOperator writes and reads that list, and indexStub
 * and process each walk it. The read and write flags and the accessor types are shared by
 * indexing, type lookup and symbol creation. withReadClassAccessor and withWriteClassAccessor
 * change that state, so they must run before the instance is used for any of these.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeAccessorSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RubyAttrCallType extends RubyCallType<List<Pair<String, SerializableType>>>
    implements CallTypeWithStructurePresentation {
  /**
   * Whether a reader and a writer are produced for each name; these can only be turned on after
   * construction, never off.
   */
  private boolean myHasReadAccessor;
  private boolean myHasWriteAccessor;

  /**
   * These default to instance field kinds and are switched to class field kinds by the
   * with-methods; the switch also moves indexing into the singleton namespace.
   */
  private Type myReadAccessorType = Type.FIELD_READER;
  private Type myWriteAccessorType = Type.FIELD_WRITER;


  public RubyAttrCallType(@NotNull String debugName, boolean hasReadAccessor, boolean hasWriteAccessor) {
    super(debugName);
    myHasReadAccessor = hasReadAccessor;
    myHasWriteAccessor = hasWriteAccessor;
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // Uses the list that getCallData built and the stub stored, so indexing needs no PSI access.
    final List<Pair<String, SerializableType>> callArguments = stub.getCallData().getData(this);
    for (Pair<String, SerializableType> argument : callArguments) {
      indexArgument(stub, sink, argument.first);
    }
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol symbol, RCall call, PsiElement invocationPoint) {
    // Stops at the first name whose processing the processor rejects, and reports false so the
    // caller can stop too.
    for (Pair<String, SerializableType> pair: call.getData(this)) {
      if (!processArgument(symbol, call, processor, pair.first, invocationPoint, pair.second)) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  @Override
  public List<Pair<String, SerializableType>> getCallData(@NotNull RPossibleCall call) {
    // One argument can give several names, so the results are flattened in argument order; an
    // argument evaluating to "a" and "b" adds two pairs, each with its own parsed type.
    return call.getArguments().stream()
        .flatMap(argument -> {
          final StringValue stringValue = RubyEvalCallType.evaluateArgument(argument, true);
          final List<String> argumentNames = stringValue.getAllStrings();
          return argumentNames.stream();
        })
        .map(argumentName -> Pair.create(argumentName, parseSerializableType(call, argumentName)))
        .collect(Collectors.toList());
  }

  @NotNull
  @Override
  protected StorageOperator<List<Pair<String, SerializableType>>> getStorageOperator() {
    return AttrStorageOperator.INSTANCE;
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    // The call is accepted only when its receiver is not a constant and it has at least one
    // argument.
    return !RubyCallTypeRegistry.hasReceiver(possibleCall, RConstant.class::isInstance) &&
        possibleCall.getArguments().size() > 0;
  }

  public boolean hasReadAccessor() {
    return myHasReadAccessor;
  }

  public boolean hasWriteAccessor() {
    return myHasWriteAccessor;
  }

  /**
   * The field name is the accessor name unchanged here, so sinkName records no extra occurrences
   * for it.
   */
  public String getFieldName(String name) {
    return name;
  }

  /**
   * Changes this instance and returns it, so the call can be chained after the constructor; it
   * also turns on the reader even if the constructor did not.
   */
  public RubyAttrCallType withReadClassAccessor() {
    myHasReadAccessor = true;
    myReadAccessorType = Type.CLASS_FIELD_READER;
    return this;
  }

  public RubyAttrCallType withWriteClassAccessor() {
    myHasWriteAccessor = true;
    myWriteAccessorType = Type.CLASS_FIELD_WRITER;
    return this;
  }

  /**
   * The reader symbol keeps the plain name and the writer symbol gets an "=" suffix, so "foo"
   * gives "foo" and "foo=", both carrying the same return type.
   */
  protected boolean processArgument(Symbol symbol, RCall rCall, Processor<Symbol> processor, String name,
                                    PsiElement invocationPoint, SerializableType returnType) {
    if (hasReadAccessor()) {
      if (!processor.process(new AttributeAccessorSymbol(rCall, returnType, name, myReadAccessorType, symbol))) {
        return false;
      }
    }

    if (hasWriteAccessor()) {
      if (!processor.process(new AttributeAccessorSymbol(rCall, returnType, name + "=", myWriteAccessorType, symbol))) {
        return false;
      }
    }
    return true;
  }


  public void indexArgument(RPossibleCallStub<?> stub, IndexSink sink, @NotNull String name) {
    // class-level accessors are indexed in the singleton namespace
    boolean isSingleton = Types.STATIC_CONTEXT_TYPES.contains(myReadAccessorType) ||
        Types.STATIC_CONTEXT_TYPES.contains(myWriteAccessorType);
    // The FQN is built for the stub's context, in the singleton namespace when isSingleton is
    // true; its caller FQN then becomes the prefix for the index entries.
    final FQN fqn = RStubNamespaceElement.getFQNForStub(stub, name, isSingleton);
    sinkName(sink, name, getFieldName(name), fqn.getCallerFQN(), hasReadAccessor(), hasWriteAccessor());
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation(@NotNull final RPossibleCall call) {
    return new ItemPresentation() {
      @NotNull
      @Override
      public String getPresentableText() {
        // With the attribute name in user data, the text is the command directly joined to the
        // name with no space; otherwise it reads like "attr_reader :a, :b".
        if (call.getUserData(RCallImpl.ATTR_CALL_NAME) != null) {
          return call.getCommand() + call.getName();
        }
        return call.getCommand() + " " +
            StringUtil.join(ContainerUtil.map(call.getData(RubyAttrCallType.this), (attribute) -> ":" + attribute.first),
                ", ");
      }

      @NotNull
      @Override
      public String getLocationString() {
        return RContainerPresentationUtil.getLocation(call);
      }

      @Nullable
      @Override
      public Icon getIcon(boolean b) {
        return RubyAttrCallType.this.getIcon();
      }
    };
  }

  /**
   * Each enabled accessor gets a resolution index entry under the FQN joined with its name and a
   * symbol-name occurrence; for name "foo", the writer is indexed as "foo=".
   */
  public static void sinkName(@NotNull IndexSink sink, @NotNull String name,
                              @NotNull String fieldName,
                              @NotNull FQN fqn,
                              boolean hasReadAccessor, boolean hasWriteAccessor) {
    if (hasReadAccessor) {
      RubyResolutionIndex.sink(FQN.Builder.concat(fqn, name), sink);
      sink.occurrence(RubySymbolNameIndex.KEY, name);
      // The field name is added as a second occurrence only when it differs from the accessor
      // name, which avoids a duplicate entry.
      if (!name.equals(fieldName)) {
        sink.occurrence(RubySymbolNameIndex.KEY, fieldName);
      }
    }
    if (hasWriteAccessor) {
      String nameWithAssignment = name + "=";
      RubyResolutionIndex.sink(FQN.Builder.concat(fqn, nameWithAssignment), sink);
      sink.occurrence(RubySymbolNameIndex.KEY, nameWithAssignment);
      if (!name.equals(fieldName)) {
        sink.occurrence(RubySymbolNameIndex.KEY, fieldName + "=");
      }
    }
  }

  @NotNull
  private static SerializableType getTypeFromReturnComment(@NotNull RPsiElement argument) {
    // Reads the call's own documentation text with the leading sharps removed; when there is none,
    // the result is EMPTY.
    String helpWithoutSharps = RubyCommentsUtil.getPsiHelpWithoutLeadingSharps(argument);
    if (helpWithoutSharps != null) {
      return RubyCommentsHelper.extractReturnTypeFromComment(helpWithoutSharps);
    }
    return SerializableTypeUtil.EMPTY;
  }

  @NotNull
  private static SerializableType getTypeFromYARDAttrAnnotation(@NotNull RPsiElement argument,
                                                                @NotNull Type type,
                                                                @NotNull String name) {
    final RContainer parentContainer = RubyPsiUtil.getParentContainer(argument);
    // Only containers that hold documentation symbols can supply a type, so any other parent gives
    // EMPTY.
    if (!(parentContainer instanceof RDocumentationSymbolsHolder)) {
      return SerializableTypeUtil.EMPTY;
    }
    final DocumentationSymbol symbol = ((RDocumentationSymbolsHolder) parentContainer).getDocumentationSymbols().get(name);
    // A symbol with a matching name is used only if it is a member and its kind equals the
    // requested accessor type, so a reader entry never types a writer.
    if (symbol instanceof DocumentationMember && symbol.getType() == type) {
      return ((DocumentationMember)symbol).getReturnType();
    }
    return SerializableTypeUtil.EMPTY;
  }

  @NotNull
  private SerializableType parseSerializableType(@NotNull RPossibleCall call, @NotNull String name) {
    // The lookups are tried in a fixed order: the return comment on the call, then a documentation
    // symbol for the reader, then one for the writer. The first result that is not identical to
    // EMPTY wins.
    SerializableType type = getTypeFromReturnComment(call);
    if (type != SerializableTypeUtil.EMPTY) {
      return type;
    }

    type = getTypeFromYARDAttrAnnotation(call, myReadAccessorType, name);
    if (type != SerializableTypeUtil.EMPTY) {
      return type;
    }

    // The writer lookup uses the name with "=" placed before it as the documentation key, paired
    // with the writer type.
    return getTypeFromYARDAttrAnnotation(call, myWriteAccessorType, "=" + name);
  }


  /**
   * Holds the list it is given as is, with no copy.
   */
  private static class AttrStorage implements Storage<List<Pair<String, SerializableType>>> {
    @NotNull final List<Pair<String, SerializableType>> myData;

    AttrStorage(@NotNull final List<Pair<String, SerializableType>> data) {
      myData = data;
    }

    @NotNull
    @Override
    public List<Pair<String, SerializableType>> getData() {
      return myData;
    }
  }

  private static class AttrStorageOperator extends StorageOperator<List<Pair<String, SerializableType>>> {
    /**
     * The operator keeps no state, so one shared instance serves every call of this type.
     */
    public static final AttrStorageOperator INSTANCE = new AttrStorageOperator();

    @NotNull
    @Override
    protected Storage<List<Pair<String, SerializableType>>> createStorage(@NotNull List<Pair<String, SerializableType>> data) {
      return new AttrStorage(data);
    }

    @NotNull
    @Override
    protected Storage<List<Pair<String, SerializableType>>> readCallData(@NotNull StubInputStream inputStream) throws IOException {
      // The format is a varint count followed, for each entry, by a name string and a serialized
      // type. This must mirror writeCallData exactly, or stubs read back wrong.
      int size = inputStream.readVarInt();
      final List<Pair<String, SerializableType>> arguments = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        arguments.add(Pair.create(inputStream.readNameString(), SerializableTypeUtil.deserialize(inputStream)));
      }
      return createStorage(arguments);
    }

    @Override
    protected void writeCallData(@NotNull Storage<List<Pair<String, SerializableType>>> storage,
                                 @NotNull StubOutputStream outputStream) throws IOException {
      // The count is written first so that readCallData knows how many pairs follow.
      outputStream.writeVarInt(storage.getData().size());
      for (Pair<String, SerializableType> pair: storage.getData()) {
        outputStream.writeName(pair.first);
        SerializableTypeUtil.serialize(outputStream, pair.second);
      }
    }
  }
}
