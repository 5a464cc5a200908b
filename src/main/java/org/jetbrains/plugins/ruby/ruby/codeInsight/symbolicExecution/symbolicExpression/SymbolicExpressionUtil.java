/*
 * Writes a group of symbolic expressions to a stub stream and reads them back. Serializing gathers
 * every expression reachable from the given ones, sorts them by id, and writes a count followed
 * by, for each one, a type id and the helper's own encoding. Deserializing reads them in that same
 * order. Each helper gets the map of expressions already read, keyed by id, so it can look up the
 * ones it refers to. Both directions share the type-id tables built in the static block.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SymbolicExpressionUtil {
    /**
     * Type id to helper, used when reading; it is the inverse of the map below.
     */
    private static final Map<Integer, SymbolicExpressionSerializationHelper<?>> ourId2SymbolicExpressionSerializationHelper = new HashMap<>();
    /**
     * Helper to type id, used when writing.
     */
    private static final Map<SymbolicExpressionSerializationHelper<?>, Integer> ourSymbolicExpressionSerializationHelper2Id = new HashMap<>();

    // Registration order defines the serialized type ids
    static {
        // With ids counted from zero, this call gets 0 and the phi helper below ends up with 5.
        registerSymbolicExpressionType(SymbolicCallImpl.SymbolicCallSerializationHelper.INSTANCE);
        registerSymbolicExpressionType(LocalSymbolicVariableImpl.LocalSymbolicVariableSerializationHelper.INSTANCE);
        registerSymbolicExpressionType(MergedSymbolicExpressionImpl.MergedSymbolicExpressionSerializationHelper.INSTANCE);
        registerSymbolicExpressionType(NegationSymbolicExpressionImpl.NegationSymbolicExpressionSerializationHelper.INSTANCE);
        registerSymbolicExpressionType(BinarySymbolicExpressionImpl.BinarySymbolicExpressionSerializationHelper.INSTANCE);
        registerSymbolicExpressionType(PhiSymbolicExpressionImpl.PhiSymbolicExpressionSerializationHelper.INSTANCE);
    }

    public static void serialize(@NotNull Collection<? extends SymbolicExpression> symbolicExpressions,
                                 @NotNull StubOutputStream outputStream) throws IOException {
        List<SymbolicExpression> expressions = getTopologicallySortedExpressions(symbolicExpressions);
        outputStream.writeVarInt(expressions.size());

        for (SymbolicExpression expression : expressions) {
            // A helper that was never registered yields null, and unboxing it throws
            // NullPointerException.
            int typeId = ourSymbolicExpressionSerializationHelper2Id.get(expression.getSerializationHelper());
            outputStream.writeVarInt(typeId);
            serializeExpression(outputStream, expression.getSerializationHelper(), expression);
        }
    }

    /**
     * Expressions must appear in an order where anything a helper looks up in the map was read
     * earlier. The returned map holds every expression read, keyed by its own id.
     */
    public static Map<Integer, SymbolicExpression> deserialize(@NotNull StubInputStream inputStream) throws IOException {
        final Map<Integer, SymbolicExpression> id2symbolicExpression = new THashMap<>();
        final int size = inputStream.readVarInt();
        for (int i = 0; i < size; i++) {
            int typeId = inputStream.readVarInt();
            // An unknown type id gives null here, and the next line then fails with
            // NullPointerException.
            SymbolicExpressionSerializationHelper<?> type = ourId2SymbolicExpressionSerializationHelper.get(typeId);
            SymbolicExpression expression = type.deserialize(inputStream, id2symbolicExpression);
            id2symbolicExpression.put(expression.getId(), expression);
        }
        return id2symbolicExpression;
    }

    @NotNull
    public static SymbolicExpression deserializeLastExpression(@NotNull StubInputStream inputStream) throws IOException {
        return deserialize(inputStream)
                .entrySet()
                .stream()
                .max(Comparator.comparing(Map.Entry::getKey))
                .map(it -> it.getValue())
                .orElseThrow(() -> new IOException("Symbolic expression list cannot be empty. Index seems to be corrupted"));
    }

    @NotNull
    public static List<SymbolicExpression> getTopologicallySortedExpressions(@NotNull Collection<? extends SymbolicExpression> symbolicExpressions) {
        ArrayList<SymbolicExpression> expressions = new ArrayList<>(getAllSymbolicExpression(symbolicExpressions));
        expressions.sort(Comparator.comparingInt(SymbolicExpression::getId));
        return expressions;
    }

    /**
     * Breadth-first walk over getChildren starting from all inputs. The visited set's add returns
     * false for repeats, so duplicates in the input, shared subexpressions and cycles are each
     * queued once.
     */
    private static Set<SymbolicExpression> getAllSymbolicExpression(@NotNull Collection<? extends SymbolicExpression> expressions) {
        final Set<SymbolicExpression> visited = new THashSet<SymbolicExpression>();
        final Queue<SymbolicExpression> queue = new ArrayDeque<>();
        for (SymbolicExpression expression : expressions) {
            if (visited.add(expression)) {
                queue.add(expression);
            }
        }
        while (!queue.isEmpty()) {
            SymbolicExpression currExpression = queue.remove();
            for (SymbolicExpression expression : currExpression.getChildren()) {
                if (visited.add(expression)) {
                    queue.add(expression);
                }
            }
        }
        return visited;
    }

    private static <T extends SymbolicExpression> void serializeExpression(@NotNull StubOutputStream outputStream,
                                                                           SymbolicExpressionSerializationHelper<T> helper,
                                                                           SymbolicExpression expression) throws IOException {
        // The cast is unchecked. It holds because serialize passes the helper taken from this same
        // expression.
        helper.serialize((T) expression, outputStream);
    }

    private static void registerSymbolicExpressionType(SymbolicExpressionSerializationHelper<?> symbolicExpressionSerializationHelper) {
        // The next id is the number of helpers already registered, so ids depend only on the order
        // of the calls above.
        int id = ourSymbolicExpressionSerializationHelper2Id.size();
        ourId2SymbolicExpressionSerializationHelper.put(id, symbolicExpressionSerializationHelper);
        ourSymbolicExpressionSerializationHelper2Id.put(symbolicExpressionSerializationHelper, id);
    }
}
