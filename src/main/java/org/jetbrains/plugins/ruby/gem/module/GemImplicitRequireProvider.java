/*
 * Tells code insight which Ruby scripts each gem a module declares would load, treating them as
 * implicitly required, while adding nothing to the load path. Requirements come from the module's
 * GemRequirementsHolder. Each requirement is resolved to an installed gem through GemSearchUtil,
 * and its entry script is then looked up in that gem's lib folder.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;

public class GemImplicitRequireProvider implements ImplicitRequireProvider {
    @Override
    @NotNull
    public Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile file) {
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public Collection<VirtualFile> getImplicitRequires(@NotNull Module module, PsiFile file) {
        // Recomputed on every call from a copied set of the holder's requirements, so concurrent
        // updates to the holder do not disturb the loop.
        return collectLoaderScripts(module, GemRequirementsHolder.getInstance(module).getRequirements());
    }

    public static List<VirtualFile> collectLoaderScripts(Module module, Collection<? extends GemDependency> requirements) {
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        for (GemDependency requirement : requirements) {
            GemInfo gem = GemSearchUtil.findGem(module, requirement);
            // A requirement adds nothing when no installed gem matches, when the gem has no lib
            // folder, or when it is marked not to be required.
            if (gem == null) continue;
            VirtualFile folder = gem.getLibFolder();
            if (folder != null) {
                String dependencyLibScript = requirement.getLibScript();
                if (!requirement.doRequire()) {
                    // the dependency is marked as not to be required
                    continue;
                }
                // The script name defaults to the gem name: a requirement "rake" with no lib
                // script is looked up first as rake.rb in the lib folder, then as a plain entry
                // named rake.
                String libScriptNameWE = dependencyLibScript != null ? dependencyLibScript : requirement.getName();
                VirtualFile scriptToRequire = folder.findFileByRelativePath(libScriptNameWE + ".rb");
                if (scriptToRequire == null) {
                    scriptToRequire = folder.findFileByRelativePath(libScriptNameWE);
                    // An extensionless match that is a directory is dropped, because only a file
                    // can be loaded as a script.
                    if (scriptToRequire != null && scriptToRequire.isDirectory()) {
                        scriptToRequire = null;
                    }
                }
                if (scriptToRequire != null) {
                    result.add(scriptToRequire);
                }
            }
        }
        return result;
    }

}
