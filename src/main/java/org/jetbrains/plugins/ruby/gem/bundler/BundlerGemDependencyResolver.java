/*
 * Resolves gem requirements for a module under bundler. Instead of a full resolution, it keeps,
 * for each requirement that is not a local project dependency, the gem found among the SDK gems.
 * It then stores the result and the resolved flag in the inherited fields.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

public class BundlerGemDependencyResolver extends GemDependencyResolver {
    @NotNull
    private final Module myModule;

    public BundlerGemDependencyResolver(@NotNull Module module,
                                        @NotNull Collection<GemInfo> rootGems,
                                        @NotNull Set<GemDependency> additionalRequirements) {
        super(rootGems, additionalRequirements);
        myModule = module;
    }

    @Override
    protected void doResolve() {
        // For bundler we just filter out local from requirements!
        Set<GemInfo> result = new HashSet<GemInfo>();
        // Requirements come from the inherited resolver state built from the constructor's root
        // gems and additional requirements.
        for (GemDependency requirement : myRequirements) {
            if (requirement.isLocalProjectDependency(myModule)) {
                // Skip local project requirement
                continue;
            }
            // Validate existence only at SDK
            final GemInfo gem = GemSearchUtil.findGem(mySdkGems, requirement);
            // A requirement with no matching SDK gem is left out of the result silently rather
            // than reported.
            if (gem != null) {
                result.add(gem);
            }
        }
        // Store result
        myResolveResult = result;
        // Set only after the result is assigned, so the resolved flag never pairs with a stale
        // result.
        isResolved = true;
    }
}
