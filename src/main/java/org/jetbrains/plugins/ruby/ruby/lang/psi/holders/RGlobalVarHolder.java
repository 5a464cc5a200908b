package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

/**
 * Container that also exposes the global variable definitions found inside it.
 */
public interface RGlobalVarHolder extends RContainer{
    /**
     * Returns list of global variables definitions in this holder.
     *
     * @return List of global variable definitions.
     */
    @NotNull
    List<RGlobalVariable> getGlobalVarDefinitions();

}
