/*
 * Describes a method that exists at run time under a given name and symbol type. It carries an
 * optional resolve target and an optional gem it depends on. isApplicable lets callers drop
 * methods whose gem is not in a given gem set.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

public class DynamicMethod {

    private final ResolveTargetDescriptor myTarget;
    private final Type myType;
    private final String myName;
    private final GemDependency myRequiredGem;

    public DynamicMethod(@NotNull String name, @NotNull Type type, @Nullable GemDependency requiredGem) {
        // Built without a resolve target, so getResolveTarget returns null for methods made with
        // this constructor.
        this(name, type, null, requiredGem);
    }

    public DynamicMethod(@NotNull String name,
                         @NotNull Type type,
                         @Nullable ResolveTargetDescriptor resolveTargetDescriptor,
                         @Nullable GemDependency requiredGem) {
        myType = type;
        myName = name;
        myTarget = resolveTargetDescriptor;
        myRequiredGem = requiredGem;
    }

    public @NotNull Type getType() {
        return myType;
    }

    public @NotNull String getName() {
        return myName;
    }

    public @Nullable ResolveTargetDescriptor getResolveTarget() {
        return myTarget;
    }

    public boolean isApplicable(Set<GemInfo> gems) {
        // With no required gem the method applies to any gem set, even an empty one; otherwise the
        // gem must be found in the set.
        return myRequiredGem == null || GemSearchUtil.findGem(gems, myRequiredGem) != null;
    }

    @Override
    public String toString() {
        return "Dynamic method: " + myType + " " + myName;
    }
}
