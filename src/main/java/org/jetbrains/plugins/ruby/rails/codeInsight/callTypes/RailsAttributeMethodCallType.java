/*
 * Models the attribute_method_affix, attribute_method_prefix and attribute_method_suffix
 * declarations, and gathers the prefixes and suffixes each call declares into a MyData.
 * getVariants later crosses those lists with an attribute name to get method names.
 * MyStorageOperator keeps the lists with the stub. indexStub records the enclosing namespace's FQN
 * so that declaring classes can be looked up.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.indexes.RailsAttributeMethodFqnIndex;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * The private constructor means subclasses can only be defined inside this class, where the three
 * constants are declared.
 */
public abstract class RailsAttributeMethodCallType extends RubyCallType<RailsAttributeMethodCallType.MyData> {

  public static final RubyCallType<?> ATTRIBUTE_METHOD_AFFIX = new RailsAttributeMethodCallType("attribute_method_affix") {

    @Override
    @NotNull
    public MyData getCallData(@NotNull RPossibleCall call) {
      // An option that evaluates to null gives an empty list, not a list holding null. For
      // example, prefix: 'reset_' with no suffix gives [reset_] and [].
      final String prefix = RubyInterpretUtil.evaluateOptionValue(call, "prefix");
      final String suffix = RubyInterpretUtil.evaluateOptionValue(call, "suffix");
      return new MyData(ContainerUtil.createMaybeSingletonList(prefix), ContainerUtil.createMaybeSingletonList(suffix));
    }
  };

  public static final RubyCallType<?> ATTRIBUTE_METHOD_PREFIX = new RailsAttributeMethodCallType("attribute_method_prefix") {

    @Override
    @NotNull
    public MyData getCallData(@NotNull RPossibleCall call) {
      // Arguments that evaluate to null are dropped, and each remaining value becomes a prefix.
      final List<String> args = ContainerUtil.mapNotNull(call.getArguments(), RubyInterpretUtil::evaluateStringOrSymbolElement);
      return new MyData(args, Collections.emptyList());
    }
  };

  public static final RubyCallType<?> ATTRIBUTE_METHOD_SUFFIX = new RailsAttributeMethodCallType("attribute_method_suffix") {

    @Override
    @NotNull
    public MyData getCallData(@NotNull RPossibleCall call) {
      final List<String> args = ContainerUtil.mapNotNull(call.getArguments(), RubyInterpretUtil::evaluateStringOrSymbolElement);
      return new MyData(Collections.emptyList(), args);
    }
  };

  private RailsAttributeMethodCallType(@NotNull String commandName) {
    super(commandName);
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // A declaration with no arguments is not treated as this call type.
    return !call.getArguments().isEmpty();
  }

  @NotNull
  public List<String> getVariants(@NotNull RPossibleCall call, @NotNull String attributeName) {
    MyData data = call.getData(this);
    // An empty side becomes a single empty string, so the cross product still yields names.
    // Prefixes [clear_] with no suffixes and attribute title give [clear_title]. Prefixes [a_, b_]
    // with suffix [_x] give [a_title_x, b_title_x].
    List<String> prefixes = !data.myPrefixes.isEmpty() ? data.myPrefixes : Collections.singletonList("");
    List<String> suffixes = !data.mySuffixes.isEmpty() ? data.mySuffixes : Collections.singletonList("");

    return prefixes
            .stream()
            .flatMap((p) -> suffixes.stream().map((s) -> p + attributeName + s))
            .collect(Collectors.toList());
  }

  @NotNull
  @Override
  protected StorageOperator<MyData> getStorageOperator() {
    return MyStorageOperator.INSTANCE;
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    // A call with no enclosing namespace stub is not indexed.
    final RStubNamespaceElement<?> parentNamespaceStub = RStubNamespaceElement.getParentNamespaceStub(stub);
    if (parentNamespaceStub != null) {
      sink.occurrence(RailsAttributeMethodFqnIndex.KEY, parentNamespaceStub.getFQNWithNesting().getFullPath());
    }
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  public static final class MyData {
    @NotNull
    private final List<String> myPrefixes;
    @NotNull
    private final List<String> mySuffixes;

    private MyData(@NotNull List<String> prefixes, @NotNull List<String> suffixes) {
      // Copies both inputs into new lists, so later changes to the caller's lists do not affect
      // this instance.
      this.myPrefixes = new ArrayList<>();
      this.mySuffixes = new ArrayList<>();
      myPrefixes.addAll(prefixes);
      mySuffixes.addAll(suffixes);
    }

  }

  private static final class MyStorageOperator extends StorageOperator<MyData> {
    private static final StorageOperator<MyData> INSTANCE = new MyStorageOperator();

    @NotNull
    @Override
    protected Storage<MyData> createStorage(@NotNull MyData myData) {
      // The storage only wraps the MyData that is already built.
      return () -> myData;
    }

    @NotNull
    @Override
    protected Storage<MyData> readCallData(@NotNull StubInputStream stream) throws IOException {
      // Must read in the same order writeCallData writes: prefix count, prefixes, suffix count,
      // suffixes. Changing one method without the other makes stored stubs unreadable.
      final int prefixesSize = stream.readVarInt();
      final List<String> prefixes = StringRefList.deserialize(stream, prefixesSize).getStrings();
      final int suffixesSize = stream.readVarInt();
      final List<String> suffixes = StringRefList.deserialize(stream, suffixesSize).getStrings();
      return createStorage(new MyData(prefixes, suffixes));
    }

    @Override
    protected void writeCallData(@NotNull Storage<MyData> myDataStorage, @NotNull StubOutputStream stream) throws IOException {
      final MyData data = myDataStorage.getData();
      // Each count is written before its list, so readCallData knows how many names to
      // deserialize.
      stream.writeVarInt(data.myPrefixes.size());
      for (String p : data.myPrefixes) {
        stream.writeName(p);
      }
      stream.writeVarInt(data.mySuffixes.size());
      for (String s : data.mySuffixes) {
        stream.writeName(s);
      }
    }
  }
}
