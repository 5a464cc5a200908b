/*
 * Named, typed key whose subclasses define how its values are written to and read from stub
 * streams. isRegistered asks the AttributeRegistry service whether any key is registered under
 * this name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute;

import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class AttributeKey<T> {
    @NotNull private final String myName;
    @NotNull private final AtomicNotNullLazyValue<Boolean> myRegistered;

    public AttributeKey(@NotNull String name) {
        // The lambda runs only on the first isRegistered call, after myName is set. It then caches
        // the answer, so keys registered later do not change it. The check is by name, so another
        // key object with the same name also counts.
        myRegistered = AtomicNotNullLazyValue.createValue(() -> AttributeRegistry.getInstance().getAttributeByName(getName()) != null);
        myName = name;
    }

    @NotNull
    public String getName() {
        return myName;
    }

    public final boolean isRegistered() {
        return myRegistered.getValue();
    }

    @NotNull
    public abstract T deserialize(@NotNull StubInputStream input) throws IOException;

    public abstract void serialize(@NotNull T value, @NotNull StubOutputStream output) throws IOException;
}
