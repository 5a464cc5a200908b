/*
 * Maps module names to the dynamic methods declared for them. Registration parses the name into an
 * FQN and appends the methods to that module's list, creating the list on first use. Lookup is by
 * FQN, and clear empties the whole table.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public class DynamicMethodsTable {

    private final Map<FQN, DynamicMethodList> myDynamicMethods = new HashMap<FQN, DynamicMethodList>();

    public void registerDynamicMethods(@NonNls String moduleName, @NotNull Type methodType, @Nullable ResolveTargetDescriptor resolveTarget, @Nullable GemDependency requiredGem, @NonNls String... methodNames) {
        final FQN moduleFQN = FQN.Builder.fromString(moduleName);
        
        // Repeated calls for one module append to the same list, and duplicate names are kept as
        // separate entries. For example, registering find twice yields two find entries, which
        // then share one group in the name mapping.
        myDynamicMethods.computeIfAbsent(moduleFQN, (s) -> new DynamicMethodList(moduleFQN, new ArrayList<>())).
            getMethods().addAll(ContainerUtil.map(methodNames, (name) -> new DynamicMethod(name, methodType, resolveTarget, requiredGem)));
    }

    
    public @Nullable DynamicMethodList getMethodListsBy(@NotNull FQN fqn) {
      // Returns null when nothing was registered for that FQN.
      return myDynamicMethods.get(fqn);
    }

    public void clear() {
        myDynamicMethods.clear();
    }

    public String dumpDynamicMethods() {
        StringBuilder builder = new StringBuilder();
        for (FQN fqn : myDynamicMethods.keySet()) {
            // The dump prints the FQN path on one line, then the list's module name indented two
            // spaces, then each method as name:type indented four spaces.
            builder.append(fqn.getFullPath()).append("\n");
            DynamicMethodList value = myDynamicMethods.get(fqn);
            builder.append("  ").append(value.getQualifiedModuleName()).append("\n");
            for (DynamicMethod method : value.getMethods()) {
                builder.append("    ").append(method.getName()).append(":").append(method.getType()).append("\n");
            }
        }
        return builder.toString();
    }
}
