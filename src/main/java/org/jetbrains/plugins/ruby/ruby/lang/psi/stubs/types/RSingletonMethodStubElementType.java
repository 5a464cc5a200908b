/*
 * Converts singleton method definitions between PSI, stub and stream. createStub gathers the
 * method's FQN, argument infos, a computed summary and annotation data. serialize writes these in
 * a fixed order, and deserialize reads them back in that order into the same stub class. indexStub
 * files the method under its short name and its nested FQN. createElement and createPsi both build
 * RSingletonMethodImpl, one from a parsed node and one from a stub.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RSingletonMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RSingletonMethodStubImpl;

/**
 * Stub element type for singleton methods (def self.foo). It keeps what the plain method's stub
 * keeps but the visibility, in the same order.
 */
public class RSingletonMethodStubElementType extends RubyStubElementType<RSingletonMethodStub, RSingletonMethod> {
  public RSingletonMethodStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RSingletonMethodImpl(node);
  }

  @Override
  public RSingletonMethod createPsi(@NotNull RSingletonMethodStub stub) {
    return new RSingletonMethodImpl(stub);
  }

  @Override
  @NotNull
  public RSingletonMethodStub createStub(@NotNull RSingletonMethod psi, StubElement parentStub) {
    // The result is discarded. The call comes before the summary and the annotation data are taken
    // from the method.
    psi.getStructureElements();
    Summary summary = SummaryUtil.computeSummaryForMethod(psi);
    MethodAnnotationData annotationData = AnnotationsHelper.createFromPsi(psi);
    // The stub keeps the FQN from psi.getFQN; the nested FQN that indexing uses is asked for
    // separately through getFQNWithNesting.
    return new RSingletonMethodStubImpl(parentStub, psi.getFQN(), psi.getArgumentInfos(), summary, annotationData);
  }

  @Override
  public void serialize(@NotNull RSingletonMethodStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The field order, FQN then argument infos then nullable summary then annotation data, must
    // match deserialize exactly; a change on one side needs the same change on the other, or every
    // later field is misread.
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    DataInputOutputUtilRt.writeSeq(dataStream, stub.getArgumentInfos(), info -> info.serialize(dataStream));
    // writeNullable writes a presence flag before the value, so a method with no summary costs one
    // flag and reads back as null.
    DataInputOutputUtil.writeNullable(dataStream, stub.getSummary(), summary -> SummaryUtil.serializeSummary(summary, dataStream));
    AnnotationsHelper.serialize(stub.getAnnotationData(), dataStream);
  }

  @Override
  @NotNull
  public RSingletonMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    FQN methodName = FQN.Serialization.deserialize(dataStream);
    List<ArgumentInfo> infos = DataInputOutputUtilRt.readSeq(dataStream, () -> ArgumentInfo.deSerialize(dataStream));
    Summary summary = DataInputOutputUtil.readNullable(dataStream, () -> SummaryUtil.deserializeSummary(dataStream));
    // This is the only read that also takes the parent stub; the other fields come from the stream
    // alone.
    MethodAnnotationData annotationData = AnnotationsHelper.deserialize(parentStub, dataStream);
    return new RSingletonMethodStubImpl(parentStub, methodName, infos, summary, annotationData);
  }

  @Override
  public void indexStub(@NotNull RSingletonMethodStub stub, @NotNull IndexSink sink) {
    // Both name indexes get the short name of the nested FQN, so the method is found by its bare
    // name, such as foo.
    FQN fqn = stub.getFQNWithNesting();
    String name = fqn.getShortName();
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    sink.occurrence(RubyMethodNameIndex.KEY, name);
    // The full nested FQN goes to the resolution index through that index's own helper.
    RubyResolutionIndex.sink(fqn, sink);
  }
}
