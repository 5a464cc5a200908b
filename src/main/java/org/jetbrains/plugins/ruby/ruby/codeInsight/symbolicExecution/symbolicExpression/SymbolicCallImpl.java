/*
 * Models one symbolic method call: a name, an optional receiver expression, an ordered list of
 * argument infos and two flags, plus the attribute store inherited from the base class. The
 * constructor computes a retained size once from the receiver and the argument expressions. The
 * nested serialization helper writes the receiver and the arguments only as expression ids.
 * Deserializing a call therefore needs a map that already holds those expressions under their ids.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.IncomingType;

public class SymbolicCallImpl extends SymbolicExpressionBase implements SymbolicCall {

  @NotNull private final List<SymbolicArgumentInfo> myArguments;
  @NotNull private final String myName;
  @Nullable private final SymbolicExpression myReceiver;
  private final boolean myIsConstant;
  /**
   * Fixed at construction as the receiver's retained size plus every argument expression's
   * retained size plus one for this call.
   */
  private final int myRetainedSize;
  private final boolean myIsBlockGiven;

  public SymbolicCallImpl(int id,
                          @NotNull List<SymbolicArgumentInfo> arguments,
                          @NotNull String fqn,
                          @Nullable SymbolicExpression receiver,
                          boolean isConstant,
                          boolean isBlockGiven) {
    super(id);
    myArguments = arguments;
    myName = fqn;
    myReceiver = receiver;
    myIsConstant = isConstant;
    myIsBlockGiven = isBlockGiven;
    // Example: a receiver of size 1 and two arguments of sizes 1 and 3 give 1 + 1 + 3 + 1 = 6. A
    // call with no receiver and no arguments has size 1.
    myRetainedSize = (receiver != null ? receiver.getRetainedSize() : 0) +
                     arguments.stream().mapToInt(it -> it.getExpression().getRetainedSize()).sum() +
                     1;
  }

  @Override
  public @NotNull List<SymbolicArgumentInfo> getArguments() {
    return myArguments;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable SymbolicExpression getReceiver() {
    return myReceiver;
  }

  @Override
  public boolean isConstant() {
    return myIsConstant;
  }

  @Override
  public boolean isBlockGiven() {
    return myIsBlockGiven;
  }

  @Override
  public @NotNull SymbolicExpressionSerializationHelper<SymbolicCallImpl> getSerializationHelper() {
    return SymbolicCallSerializationHelper.INSTANCE;
  }

  @Override
  public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
    return visitor.visitSymbolicCall(this);
  }

  /**
   * Builds a new mutable list on every call. Argument expressions come first, in argument order,
   * and the receiver is appended last when present. With no arguments and no receiver the list is
   * empty.
   */
  @Override
  public @NotNull List<SymbolicExpression> getChildren() {
    final List<SymbolicExpression> expressions = myArguments.stream()
                                                      .map(SymbolicArgumentInfo::getExpression)
                                                      .collect(Collectors.toCollection(ArrayList::new));
    if (myReceiver != null) {
      expressions.add(myReceiver);
    }
    return expressions;
  }

  /**
   * Stateless singleton codec, returned by every call's getSerializationHelper.
   */
  public enum SymbolicCallSerializationHelper implements SymbolicExpressionSerializationHelper<SymbolicCallImpl> {
    INSTANCE;

    @Override
    public void serialize(@NotNull SymbolicCallImpl symbolicExpression, @NotNull StubOutputStream outputStream)
      throws IOException {
      // The write order here is id, name, receiver id, argument count, arguments, constant flag,
      // block flag, then attributes. deserialize reads in exactly this order, so both methods must
      // change together.
      outputStream.writeVarInt(symbolicExpression.getId());
      outputStream.writeName(symbolicExpression.getName());
      // A missing receiver is written as INVALID_ID. On reading, the receiver is found by looking
      // up the id map.
      outputStream
        .writeVarInt((symbolicExpression.getReceiver() != null) ? symbolicExpression.getReceiver().getId() : SymbolicExpression.INVALID_ID);

      outputStream.writeVarInt(symbolicExpression.getArguments().size());
      for (SymbolicArgumentInfo it : symbolicExpression.getArguments()) {
        serializeSymbolicArgumentInfo(it, outputStream);
      }
      outputStream.writeBoolean(symbolicExpression.isConstant());
      outputStream.writeBoolean(symbolicExpression.myIsBlockGiven);

      // Attributes go last because deserialize can only restore them onto the object it has just
      // constructed.
      symbolicExpression.serializeAttributes(outputStream);
    }

    @Override
    public SymbolicCallImpl deserialize(@NotNull StubInputStream inputStream, @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression)
      throws IOException {
      final int id = inputStream.readVarInt();
      final String name = inputStream.readNameString();
      assert name != null;

      final int receiverId = inputStream.readVarInt();
      // The receiver is taken from previously deserialized expressions. An id with no entry in the
      // map yields a null receiver.
      final SymbolicExpression receiver = id2SymbolicExpression.get(receiverId);


      final int size = inputStream.readVarInt();
      final List<SymbolicArgumentInfo> expressions = new ArrayList<>();
      // Argument order in the stream is preserved in the list, and getChildren relies on that
      // order.
      for (int i = 0; i < size; i++) {
        expressions.add(deserializeSymbolicArgumentInfo(inputStream, id2SymbolicExpression));
      }
      final boolean isConstant = inputStream.readBoolean();
      final boolean isBlockGiven = inputStream.readBoolean();
      final SymbolicCallImpl call = new SymbolicCallImpl(id, expressions, name, receiver, isConstant, isBlockGiven);

      // Attributes must be read after construction, since they are set on the new instance through
      // setAttributeValue.
      call.deserializeAttributes(inputStream);

      return call;
    }

    private static void serializeSymbolicArgumentInfo(@NotNull SymbolicArgumentInfo symbolicArgumentInfo,
                                                      @NotNull StubOutputStream outputStream) throws IOException {
      // Each argument is encoded as three items: its expression id, its key name, and the enum
      // constant name of its incoming type.
      outputStream.writeVarInt(symbolicArgumentInfo.getExpression().getId());
      outputStream.writeName(symbolicArgumentInfo.getKeyName());
      outputStream.writeName(symbolicArgumentInfo.getType().name());
    }

    private static SymbolicArgumentInfo deserializeSymbolicArgumentInfo(@NotNull StubInputStream inputStream,
                                                                        @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression)
      throws IOException {
      final int argumentId = inputStream.readVarInt();
      final SymbolicExpression symbolicExpression = id2SymbolicExpression.get(argumentId);
      // A null key name stops deserialization with a NullPointerException.
      final String keyName = Objects.requireNonNull(inputStream.readNameString());
      // Enum.valueOf throws if the stored name does not match an IncomingType constant.
      final IncomingType incomingType = IncomingType.valueOf(inputStream.readNameString());
      return new SymbolicArgumentInfo(incomingType, keyName, symbolicExpression);
    }
  }

  @Override
  public int getRetainedSize() {
    return myRetainedSize;
  }
}
