package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * Container that also exposes the field declarations found inside it.
 */
public interface RFieldHolder extends RContainer {
    /**
     * Returns list of fields definitions in this holder.
     *
     * @return List of fields definitions.
     */
    @NotNull
    List<RField> getFieldsDeclarations();
}
