/*
 * Stub element type shared by block-carrying calls in both the do...end and brace forms, where the
 * PSI class given at construction decides which PSI implementation is built. A stub keeps the call
 * data, the command name and, for dot calls, the receiver's source text. serialize writes the
 * call-type id, command, call data, optional receiver and the do-block flag, and deserialize reads
 * them back in exactly that order. Only block calls whose inner call type is persistent, or that
 * change context, get stubs. Indexing applies only to anonymous-defining call types.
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
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAnonymousDefiningCallIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludedExtendedFQNIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RBlockCallStubImpl;

public class RBlockCallStubElementType extends RubyStubElementType<RBlockCallStub, RBlockCall> {

  /**
   * Compared by identity with RDoBlockCallImpl; any other class, including a subclass, yields
   * brace-block PSI.
   */
  private final Class<? extends PsiElement> myPsiElementClass;

  public RBlockCallStubElementType(String debugName, Class<? extends PsiElement> psiElementClass) {
    super(debugName);
    myPsiElementClass = psiElementClass;
  }

  @Override
  public RBlockCall createPsi(final @NotNull RBlockCallStub stub) {
    return isDoBlock() ? new RDoBlockCallImpl(stub) : new RBraceBlockCallImpl(stub);
  }

  private boolean isDoBlock() {
    return myPsiElementClass == RDoBlockCallImpl.class;
  }

  @Override
  public @NotNull RBlockCallStub createStub(@NotNull RBlockCall psi, StubElement parentStub) {
    final RPossibleCall call = psi.getCall();
    String receiver;
    // A receiver is recorded only for dot references, as raw source text: for Foo.bar do ... end
    // it is "Foo". Other call forms, or a dot reference without a receiver, leave it null.
    if (call instanceof RDotReference) {
      final RPsiElement rec = ((RDotReference)call).getReceiver();
      receiver = rec != null ? rec.getText() : null;
    } else {
      receiver = null;
    }


    // The stub's element type here follows the PSI's own interface, not this instance's
    // myPsiElementClass.
    return new RBlockCallStubImpl(parentStub,
                                  psi instanceof RDoBlockCall ? RubyStubElementTypes.DO_BLOCK_CALL : RubyStubElementTypes.BRACE_BLOCK_CALL,
                                  RubyCallType.Data.createData(psi), psi.getCommand(), receiver);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return shouldCreateStubForBlockCall((RBlockCall) node.getPsi());
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return isDoBlock() ? new RDoBlockCallImpl(node) : new RBraceBlockCallImpl(node);
  }

  @Override
  public void serialize(@NotNull RBlockCallStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    final RubyCallType.Data<?> data = stub.getCallData();
    final RubyCallType<?> type = data.getCallType();
    final String command = stub.getCommandName();
    // The call type's unique name is stored so that deserialize can look the type up again in
    // RubyCallTypeRegistry.
    String id = type.getUniqueName();
    dataStream.writeName(id);
    dataStream.writeName(command);
    data.writeStub(dataStream);

    // The receiver can be null, so a presence flag comes first and the name is written only when
    // the flag is true.
    boolean hasReceiver = stub.getReferenceReceiver() != null;
    dataStream.writeBoolean(hasReceiver);
    if (hasReceiver) {
      dataStream.writeName(stub.getReferenceReceiver());
    }
    // Written last; deserialize uses it to choose between the do and brace element types for the
    // rebuilt stub.
    dataStream.writeBoolean(isDoBlock());
  }

  @Override
  public @NotNull RBlockCallStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final String id = dataStream.readNameString();
    final RubyCallTypeRegistry callTypeRegistry = RubyCallTypeRegistry.getInstance();
    // If the stored id is not registered as a persistent id, UNKNOWN is used as the call type.
    RubyCallType<?> type = callTypeRegistry.isPersistentId(id) ?
            callTypeRegistry.findByPersistentId(id, this) :
            RubyCallType.UNKNOWN;
    final String command = dataStream.readNameString();
    final RubyCallType.Data<?> data = RubyCallType.Data.readStub(type, dataStream);
    final boolean hasReceiver = dataStream.readBoolean();
    String receiver = hasReceiver ? dataStream.readNameString() : null;
    // The element type comes from this stored flag rather than from the instance that is reading
    // the stream.
    final boolean isDoBlock = dataStream.readBoolean();

    return new RBlockCallStubImpl(parentStub, isDoBlock ? RubyStubElementTypes.DO_BLOCK_CALL : RubyStubElementTypes.BRACE_BLOCK_CALL,
                                  data, command, receiver);
  }

  @Override
  public void indexStub(@NotNull RBlockCallStub stub, @NotNull IndexSink sink) {
    final RubyCallType<?> callType = stub.getCallData().getCallType();
    // Call types that are not anonymous-defining contribute nothing to any index.
    if (callType instanceof AnonymousDefiningCallType) {

      if (((AnonymousDefiningCallType)callType).shouldIndex(stub)) {

        // The key includes the receiver when there is one: receiver Foo with command bar gives
        // "Foo.bar", and with no receiver it is just "bar".
        final String blockCallCommand = stub.getReferenceReceiver() == null ? stub.getCommandName() :
                                        stub.getReferenceReceiver() + "." + stub.getCommandName();
        FQN receiver = RubyIncludeExtendCallType.getReceiverFromContainingMethod(stub, blockCallCommand);

        if (receiver == null) {
          // Fallback: the FQN is taken relative to the stub's own namespace, named by the receiver
          // text, or by an empty name when there is no receiver.
          receiver = RStubNamespaceElement.getFQNForStub(stub, stub.getReferenceReceiver() == null ? "" : stub.getReferenceReceiver());
        }
        // When the caller's short name is the "$$HOOK$$" marker, the receiver goes to the
        // included/extended index instead of the anonymous-defining index.
        if (receiver.getCallerFQN().getShortName().equals("$$HOOK$$")) {
          RubyIncludedExtendedFQNIndex.sink(receiver, sink);
        }
        else {
          sink.occurrence(RubyAnonymousDefiningCallIndex.KEY, receiver.getFullPath());
        }
      }
      // This runs whether or not shouldIndex passed, so every anonymous-defining block call is
      // indexed under its nesting-aware full path.
      sink.occurrence(RubyAnonymousDefiningCallIndex.KEY, stub.getFQNWithNesting().getFullPath());
    }
  }

  public static boolean shouldCreateStubForBlockCall(@Nullable RBlockCall call) {
    if (call == null) return false;
    // if inner call is supported by type then it should be stubbed
    final RPossibleCall possibleCall = call.getCall();
    if (possibleCall.getCallType().isPersistent()) return true;

    return RContainerUtil.isContextChangingBlockCall(call);
  }
}
