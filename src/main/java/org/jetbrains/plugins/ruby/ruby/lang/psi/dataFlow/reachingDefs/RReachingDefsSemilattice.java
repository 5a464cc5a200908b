/*
 * Merge rule for the reaching-definitions maps built by RReachingDefsDfaInstance. eq defers to map
 * equality. join gathers every variable name found in the incoming maps and builds a fresh
 * ScopeVariable for each name from its incoming entries. It returns an existing instance only for
 * the empty-input, single-input and no-names shortcuts.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs;

import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.MapSemilattice;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeVariableImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RReachingDefsSemilattice implements MapSemilattice<ScopeVariable> {
    @Override
    public boolean eq(DFAMap<ScopeVariable> e1, DFAMap<ScopeVariable> e2) {
        return e1.equals(e2);
    }

    @Override
    public DFAMap<ScopeVariable> join(ArrayList<DFAMap<ScopeVariable>> ins) {
        // No predecessors gives the shared empty map.
        if (ins.isEmpty()) {
            return RReachingDefsDfaInstance.EMPTY_MAP;
        }

        // A single predecessor passes through as the same instance, without a copy.
        if (ins.size() == 1) {
            return ins.get(0);
        }

        final Set<String> resultNames = getResultNames(ins);

        //fast return - no variables
        if (resultNames.isEmpty()) {
            return RReachingDefsDfaInstance.EMPTY_MAP;
        }

        DFAMap<ScopeVariable> result = new DFAMap<>();
        for (String name : resultNames) {
            // The flags start true and are ANDed across inputs, so the parameter flag is cleared
            // only by an input whose entry is not a parameter.
            boolean isParameter = true;
            boolean isSet = true, isUsed = true;
            RPsiElement scope = null;
            Set<RPsiElement> declarations = new HashSet<>();
            RPsiElement firstDeclaration = null;
            for (DFAMap<ScopeVariable> scopeVariableDFAMap : ins) {
                ScopeVariable value = scopeVariableDFAMap.get(name);
                // A path without the name leaves the variable neither set nor used, unless an
                // outer-scope entry later resets these flags.
                if (value == null) {
                    isSet = false;
                    isUsed = false;
                }
                else {
                    RPsiElement newScope = value.getScope();
                    Type valueType = value.getType();
                    //let's choose outer block:
                    if (scope != null && scope != newScope) {
                        if (PsiTreeUtil.isAncestor(newScope, scope, false)) {
                            scope = newScope;
                            declarations = new HashSet<>(value.getDeclarations());
                            isParameter = valueType == Type.METHOD_PARAMETER;
                            isSet = value.isSet();
                            isUsed = value.isUsed();
                            firstDeclaration = value.getFirstDeclaration();
                        }
                    }
                    else {
                        // For the same scope or the first entry, declarations are united and the
                        // flags ANDed. The first declaration is the one with the smaller start
                        // offset, so offsets 10 and 4 give 4, and a tie keeps the one found
                        // earlier.
                        scope = newScope;
                        declarations.addAll(value.getDeclarations());
                        isParameter &= valueType == Type.METHOD_PARAMETER;
                        isSet &= value.isSet();
                        isUsed &= value.isUsed();
                        RPsiElement tmp = value.getFirstDeclaration();
                        firstDeclaration = firstDeclaration != null
                                           && firstDeclaration.getTextRange().getStartOffset() <= tmp.getTextRange().getStartOffset()
                                           ? firstDeclaration
                                           : tmp;
                    }
                }
            }
            // A name that is a parameter on every path holding it counts as set, even if some path
            // lacked it.
            isSet |= isParameter;
            ScopeVariable var = new ScopeVariableImpl(name, isParameter, scope, declarations, firstDeclaration, isSet, isUsed);
            result.put(name, var);
        }
        return result;
    }

    @NotNull
    private static Set<String> getResultNames(ArrayList<DFAMap<ScopeVariable>> ins) {
        Set<String> names2Include = new HashSet<>();
        for (DFAMap<ScopeVariable> scopeVariableDFAMap : ins) {
            if (scopeVariableDFAMap == RReachingDefsDfaInstance.EMPTY_MAP) {
                continue;
            }
            names2Include.addAll(scopeVariableDFAMap.keySet());
        }
        return names2Include;
    }
}
