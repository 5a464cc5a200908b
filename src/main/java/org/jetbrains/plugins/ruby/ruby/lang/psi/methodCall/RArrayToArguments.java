/*
 * PSI element interface exposing an array element that may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RArrayToArguments extends RPsiElement {
    /**
     * Callers must handle null.
     */
    @Nullable
    RPsiElement getArray();
}
