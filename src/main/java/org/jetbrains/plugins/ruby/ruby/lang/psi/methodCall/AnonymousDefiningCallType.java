/*
 * Call type that gives a call defining an anonymous class or module a synthetic FQN, so that the
 * call can serve as a scope context under that name. The name joins a fixed prefix, a class or
 * module marker chosen by isClass, and an encoded hash of the call's range and text.
 * getScopeContext reads the first stored FQN back from the call or its stub. The static helpers
 * recognise these names by their prefix.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.google.common.base.Charsets;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

public class AnonymousDefiningCallType extends FQNCallType implements RubyCallTypeWithScopeContext {

    public static final String ANONYMOUS_FQN_START = "$$ANON";

    public static final String ANONYMOUS_CLASS = "$C";
    public static final String ANONYMOUS_MODULE = "$M";

    public AnonymousDefiningCallType(@NotNull String commandName) {
        super(commandName);
    }

    public boolean shouldIndex(@NotNull RBlockCallStub rBlockCallStub) {
        return true;
    }

    @Override
    @NotNull
    public List<FQN> getCallData(@NotNull RPossibleCall call) {
        return Collections.singletonList(FQN.Builder.fromString(getAnonymousClassName(call)));
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
        return true;
    }

    /**
     * An override returning false selects the module marker, which getFQNType then maps to
     * Type.MODULE.
     */
    protected boolean isClass() {
        return true;
    }

    @NotNull
    private String getAnonymousClassName(@NotNull RPsiElement psi) {
        // A block call is named through its inner call, so the hash covers only the call's own
        // range and text.
        PsiElement call = (psi instanceof RBlockCall) ? ((RBlockCall)psi).getCall() : psi;
        // Shape is prefix, marker, encoded hash, then $$. For example, if the combined hash were
        // 5, its decimal text "5" encodes to NQ and a class name reads $$ANON$CNQ$$. Because the
        // shifted range hash is XORed with the text hash, moving or editing the call changes the
        // name.
        return String.format("%s%s%s$$",
                ANONYMOUS_FQN_START, isClass() ? ANONYMOUS_CLASS : ANONYMOUS_MODULE,
                ENCODER.encodeToString(
                        Integer.toString(
                                (call.getTextRange().hashCode() << 15) ^ call.getText().hashCode())
                                .getBytes(Charsets.US_ASCII)));
    }

    @Override
    @NotNull
    public FQN getScopeContext(@NotNull RPossibleCall call) {
        // Falls back to FQN.INVALID when the call carries no data for this type.
        return ContainerUtil.getFirstItem(call.getData(this), FQN.INVALID);
    }

    @Override
    @NotNull
    public FQN getScopeContext(@NotNull RBlockCallStub callStub) {
        return ContainerUtil.getFirstItem(callStub.getCallData().getData(this), FQN.INVALID);
    }

    public static boolean isAnonymousFQN(@NotNull FQN fqn) {
        return fqn.getShortName().startsWith(ANONYMOUS_FQN_START);
    }

    public static Type getFQNType(@NotNull FQN fqn) {
        // Any name without the module marker counts as CLASS, including names that are not
        // anonymous at all.
        if (fqn.getShortName().startsWith(ANONYMOUS_FQN_START + ANONYMOUS_MODULE)) {
            return Type.MODULE;
        }

        return Type.CLASS;
    }

    /**
     * The URL-safe alphabet without padding keeps '+', '/' and '=' out of the generated names.
     */
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
}
