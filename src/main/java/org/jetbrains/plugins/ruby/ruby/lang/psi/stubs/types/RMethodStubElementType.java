/*
 * Builds, stores and indexes stubs for Ruby method definitions. createStub gathers the method FQN,
 * argument infos, visibility, a symbolic-execution summary and annotation data from the PSI.
 * serialize and deserialize handle the same five fields in the same order: FQN, argument sequence,
 * visibility, nullable summary and annotations. indexStub makes each method findable by its short
 * name in the symbol and method name indices and by its full FQN in the resolution index.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.DataInputOutputUtil;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RMethodStubImpl;

public class RMethodStubElementType extends RubyStubElementType<RMethodStub, RMethod> {
  public RMethodStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RMethodImpl(node);
  }

  @Override
  public RMethod createPsi(@NotNull RMethodStub stub) {
    return new RMethodImpl(stub);
  }

  @Override
  @NotNull
  public RMethodStub createStub(@NotNull RMethod psi, StubElement parentStub) {
    psi.getStructureElements();

    FQN methodName = psi.getFQN();

    List<ArgumentInfo> argInfos = psi.getArgumentInfos();

    Visibility scopeVisibility = psi.getVisibility();

    // The summary may be null; serialize stores it with writeNullable so that a missing summary
    // round-trips as null.
    Summary summary = SummaryUtil.computeSummaryForMethod(psi);
    MethodAnnotationData annotationData = AnnotationsHelper.createFromPsi(psi);
    return new RMethodStubImpl(parentStub, methodName, argInfos, scopeVisibility, summary, annotationData);
  }

  @Override
  public void serialize(@NotNull RMethodStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    // writeSeq writes the element count before the elements, which tells readSeq how many
    // ArgumentInfo entries to read back.
    DataInputOutputUtilRt.writeSeq(dataStream, stub.getArgumentInfos(), info -> info.serialize(dataStream));
    stub.getScopeVisibility().serialize(dataStream);
    // writeNullable writes a presence flag first and calls the summary serializer only when a
    // summary exists.
    DataInputOutputUtil.writeNullable(dataStream, stub.getSummary(), summary -> SummaryUtil.serializeSummary(summary, dataStream));
    AnnotationsHelper.serialize(stub.getAnnotationData(), dataStream);
  }

  @Override
  @NotNull
  public RMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {

    FQN methodName = FQN.Serialization.deserialize(dataStream);

    // Reads the argument list back as a counted sequence, the mirror of writeSeq in serialize.
    List<ArgumentInfo> infos = DataInputOutputUtilRt.readSeq(dataStream, () -> ArgumentInfo.deSerialize(dataStream));

    Visibility visibility = Visibility.deSerialize(dataStream);

    // Checks the presence flag and returns null when no summary was written; otherwise it
    // deserializes the summary.
    Summary summary = DataInputOutputUtil.readNullable(dataStream, () -> SummaryUtil.deserializeSummary(dataStream));

    // Unlike the other fields, annotation data is rebuilt with the parent stub supplied, and it
    // has to come last to match serialize.
    MethodAnnotationData annotationData = AnnotationsHelper.deserialize(parentStub, dataStream);

    return new RMethodStubImpl(parentStub, methodName, infos, visibility, summary, annotationData);
  }

  @Override
  public void indexStub(@NotNull RMethodStub stub, @NotNull IndexSink sink) {
    // The FQN includes enclosing nesting, while the two name indices get only its last segment: a
    // method whose FQN ends in save is recorded as save in both.
    FQN fqn = stub.getFQNWithNesting();
    String name = fqn.getShortName();
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    sink.occurrence(RubyMethodNameIndex.KEY, name);
    // The full nested FQN goes into the resolution index, so qualified lookups can tell apart
    // methods that share a short name.
    RubyResolutionIndex.sink(fqn, sink);
  }
}
