package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Represents the holder of constants.
 */
public interface RConstantHolder extends RContainer {
    /**
     * Returns list of constant declarations in this constant holder.
     *
     * @return List of constant declarations.
     */
    @NotNull
    List<RConstant> getConstantDeclarations();
}
