/*
 * Collects the call types that RubyCallTypeProvider extensions register when the service is built,
 * and indexes them two ways: by command name, for matching parsed calls, and by unique name for
 * persistent types, so stub data can find its type again. getCallType narrows the types for a
 * command name to those compatible with the call and falls back to UNKNOWN. findByPersistentId
 * maps a stored unique name back to a type, forcing a stub index rebuild when the name is unknown.
 * Static helpers test a call's explicit receiver.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RubyCallTypeRegistry {
    private static final Logger LOG = Logger.getInstance(RubyCallTypeRegistry.class);

    public static RubyCallTypeRegistry getInstance() {
        return ServiceManager.getService(RubyCallTypeRegistry.class);
    }

    /**
     * Field initializers run before this constructor body even though they are declared below it,
     * so both maps exist when providers call back into registerCallType.
     */
    public RubyCallTypeRegistry() {
        for (RubyCallTypeProvider provider : RubyCallTypeProvider.EP_NAME.getExtensionList()) {
            provider.registerCallTypes(this);
        }
    }

    /**
     * Several types may share one command name, told apart only by isCompatible, so every
     * registration is kept here.
     */
    private final MultiMap<String, RubyCallType<?>> myCallTypeMap = MultiMap.createSmart();
    /**
     * Only persistent types are stored here, and each unique name may appear once.
     */
    private final Map<String, RubyCallType<?>> myPersistentCallTypeMap = new HashMap<>();

    public void registerCallType(RubyCallType<?> type) {
        myCallTypeMap.putValue(type.getCommandName(), type);
        // The command-name map is updated first; a second persistent type with the same unique
        // name then throws, while non-persistent types may repeat unique names freely.
        if (type.isPersistent() && myPersistentCallTypeMap.put(type.getUniqueName(), type) != null) {
            throw new IllegalStateException("Duplicate call types: " + type.getUniqueName());
        }
    }

    public boolean isPersistentId(String id) {
        return myPersistentCallTypeMap.containsKey(id);
    }

    public void registerCallTypes(RubyCallType<?>... types) {
        for (RubyCallType<?> callType : types) {
            registerCallType(callType);
        }
    }

    @NotNull
    public RubyCallType<?> getCallType(@NotNull final String name, @NotNull RPossibleCall rPossibleCall) {
        // Keeps the filtered list in the order the multimap yields, so with several matches the
        // first one wins.
        List<RubyCallType<?>> compatibleCallTypes = ContainerUtil.filter(myCallTypeMap.get(name), type -> type.isCompatible(rPossibleCall));
        if (!compatibleCallTypes.isEmpty()) {
            RubyCallType<?> callType = compatibleCallTypes.get(0);
            // Ambiguity is only logged; the first compatible type is still returned.
            if (compatibleCallTypes.size() > 1) {
                LOG.warn(String
                        .format("Multiple compatible call types for call '%s', this may result in missing code insight features",
                                callType.getCommandName()));
            }
            return callType;
        }
        return RubyCallType.UNKNOWN;
    }

    @NotNull
    public RubyCallType<?> findByPersistentId(@NotNull final String uniqueName, @NotNull IStubElementType elementType) {
        RubyCallType<?> value = myPersistentCallTypeMap.get(uniqueName);
        // An unknown name means stored stub data refers to a type not registered now, so the whole
        // stub index is rebuilt and UNKNOWN is returned meanwhile.
        if (value == null) {
            LOG.warn("Unable to find call type for [" + uniqueName + "], requested by [" + elementType.getClass() +
                    "] scheduling index rebuild");
            StubIndex.getInstance().forceRebuild(new Throwable("Invalid persistent ID " + uniqueName));
            return RubyCallType.UNKNOWN;
        }
        return value;
    }

    /**
     * Finds the receiver either on the call itself when it is a reference, as in a.b, or on its
     * command when that is a reference; the predicate receives whatever getReceiver returns, and
     * other call shapes yield false.
     */
    public static boolean hasReceiver(@NotNull RPossibleCall call, @NotNull Predicate<RPsiElement> predicate) {
        if (call instanceof RReference) {
            return predicate.test(((RReference)call).getReceiver());
        }
        else if (call.getPsiCommand() instanceof RReference) {
            return predicate.test(((RReference)call.getPsiCommand()).getReceiver());
        }
        return false;
    }

    public static boolean hasReceiverWithName(@NotNull RPossibleCall call, @NotNull String receiverName) {
        // Matches only a constant receiver whose name equals receiverName exactly.
        return hasReceiver(call, receiver -> receiver instanceof RConstant && receiverName.equals(receiver.getName()));
    }

    public static boolean hasReceiverWithFqn(@NotNull RPossibleCall call, @NotNull FQN receiverFqn) {
        // Compares the FQN's full path string with the constant's name, so a match needs the
        // receiver's getName to return that whole path.
        return hasReceiverWithName(call, receiverFqn.getFullPath());
    }
}
