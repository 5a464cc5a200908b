/*
 * Provides the shared stub logic for elements that may be method calls, leaving subclasses to
 * build the concrete stub through the abstract createStub factory. A stub holds the call's command
 * string and a RubyCallType.Data. serialize writes the call type's unique name, then the command,
 * then the data; deserialize reads them in that order and resolves the type through
 * RubyCallTypeRegistry. Indexing is handed entirely to the call type stored in the stub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public abstract class RPossibleCallStubElementType <StubType extends RPossibleCallStub, Call extends RPossibleCall>
    extends RubyStubElementType<StubType, Call>{


  public RPossibleCallStubElementType(final String name) {
    super(name);
  }

  @NotNull
  @Override
  public StubType createStub(@NotNull final Call call, final StubElement parentStub) {
    // Both stub creation from PSI and deserialization go through the subclass factory; the cast to
    // StubType is unchecked and depends on that factory returning the matching type.
    final RPossibleCallStub stub = createStub(parentStub, call.getCommand(), RubyCallType.Data.createData(call));
    return (StubType)stub;
  }

  protected abstract StubType createStub(StubElement parentStub, String command, RubyCallType.Data<?> callStorage);

  @Override
  public void serialize(@NotNull final StubType stub, @NotNull final StubOutputStream dataStream) throws IOException {
    final RubyCallType.Data<?> data = stub.getCallData();
    String id = data.getCallType().getUniqueName();
    dataStream.writeName(id);
    dataStream.writeName(stub.getCommand());
    data.writeStub(dataStream);
  }

  @NotNull
  @Override
  public StubType deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    final String id = dataStream.readNameString();
    final String command  = dataStream.readNameString();
    // The unique name written first by serialize is matched here against the registry, together
    // with this element type, to recover the call type that reads the remaining data.
    final RubyCallType<?> rubyCallType = RubyCallTypeRegistry.getInstance().findByPersistentId(id, this);
    final RPossibleCallStub stub = createStub(parentStub, command, RubyCallType.Data.readStub(rubyCallType, dataStream));
    return (StubType)stub;
  }

  /**
   * Only nodes whose PSI is an RPossibleCall with a persistent call type get a stub; any other
   * node, including one with a different PSI class, returns false.
   */
  public final boolean shouldCreateStub(final ASTNode node) {
    final PsiElement psiElement = node.getPsi();
    return psiElement instanceof RPossibleCall && ((RPossibleCall)psiElement).getCallType().isPersistent();
  }

  @Override
  public void indexStub(@NotNull StubType stub, @NotNull IndexSink sink) {
    final RubyCallType<?> type = stub.getCallData().getCallType();
    type.indexStub(stub, sink);
  }
}
