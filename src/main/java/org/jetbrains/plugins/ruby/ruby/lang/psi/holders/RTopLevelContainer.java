package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * The main container for entire program
 */
public interface RTopLevelContainer extends RContainer {

    /**
     * Ruby top-level code runs with Object as its enclosing namespace, so the top-level FQN is
     * Object.
     */
    FQN TOPLEVEL_FQN = FQN.Builder.fromString("Object");

    /**
     * @return load path used to resolve relative assets loading
     */
    Collection<VirtualFile> getLoadPath();

    /**
     * All assets this script requires, in exact order they were required in script
     */
    List<RequireInfo> getRequires();

    boolean checkHashes();
}
