/*
 * Describes one synthetic overload of a Ruby method as a list of parameter descriptions plus YARD
 * method data, and turns it into a method symbol for a given RMethod. The two static methods write
 * and read this pair through stub streams. serialize writes the parameter sequence first and the
 * YARD data second, and deserialize reads them back in that same order. A change to one side's
 * order must be made on the other as well, or stored stubs will be read wrongly.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.signature;

import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ROverloadedSyntheticMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class ROverloadSyntheticSignatureImpl implements ROverloadSyntheticSignature {
    /**
     * Stored exactly as passed to the constructor and returned as is by getParametersInfo, so the
     * caller's list and this object share contents.
     */
    @NotNull private final List<ArgumentInfo> myParameterInfo;
    @NotNull private final YARDMethodData myYARDMethodData;

    public ROverloadSyntheticSignatureImpl(@NotNull List<ArgumentInfo> parameterInfo, @NotNull YARDMethodData YARDMethodData) {
        myParameterInfo = parameterInfo;
        myYARDMethodData = YARDMethodData;
    }

    @NotNull
    @Override
    public List<ArgumentInfo> getParametersInfo() {
        return myParameterInfo;
    }

    @NotNull
    @Override
    public YARDMethodData getYardMethodData() {
        return myYARDMethodData;
    }

    @Override
    @NotNull
    public RMethodSymbol toRMethodSymbol(@NotNull RMethod method) {
        // Each call builds a new symbol bound to the given method, and every symbol made from this
        // signature shares the same parameter list and YARD data.
        return new ROverloadedSyntheticMethodSymbol(
                method,
                getParametersInfo(),
                getYardMethodData()
        );
    }

    /**
     * Accepts any ROverloadSyntheticSignature, not only this class, because it uses only the
     * interface getters.
     */
    public static void serialize(@NotNull StubOutputStream stream, ROverloadSyntheticSignature signature) throws IOException {
        // Each ArgumentInfo writes itself to the same stream, so the per-element format is
        // whatever ArgumentInfo.serialize produces and must match ArgumentInfo.deSerialize.
        DataInputOutputUtilRt.writeSeq(stream, signature.getParametersInfo(), it -> it.serialize(stream));
        AnnotationsHelper.serializeYARD(signature.getYardMethodData(), stream);
    }

    public static ROverloadSyntheticSignatureImpl deserialize(@NotNull StubInputStream dataStream, @NotNull StubElement parentStub) throws IOException {
        // The catch lets any error from ArgumentInfo.deSerialize, checked ones included, leave the
        // lambda as the same object, so an IOException reaches the caller of deserialize
        // unwrapped.
        List<ArgumentInfo> parametersInfo = DataInputOutputUtilRt.readSeq(dataStream, () -> {
            try {
                return ArgumentInfo.deSerialize(dataStream);
            } catch (Throwable e) {
                throw rethrow(e);
            }
        });
        // Reads only after the whole parameter sequence has been consumed, matching the write
        // order in serialize. The parent stub is passed through to the YARD reader.
        YARDMethodData data = AnnotationsHelper.deserializeYARD(parentStub, dataStream);
        return new ROverloadSyntheticSignatureImpl(parametersInfo, data);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type is never produced and only lets callers write "throw
        // rethrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
