/*
 * PSI contract for one method argument: its identifier, its default value as text or element (both
 * may be null), a never-null name and the ArgumentInfo.Type that ArgumentInfoUtil counts by.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public interface RArgument extends RPsiElement {
    String WILD_CARD = "_";

    @Nullable
    RIdentifier getIdentifier();

    @Nullable
    String getValueText();

    @Nullable
    RPsiElement getValue();

    @Override
    @NotNull
    String getName();

    @NotNull
    ArgumentInfo.Type getType();
}
