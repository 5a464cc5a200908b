/*
 * Transfer function of a reaching-definitions dataflow over Ruby control flow, where each state
 * maps variable names to ScopeVariable records. The constructor marks which instructions can be
 * reached from instruction 0. fun then passes the map through unchanged for unreachable
 * instructions, for instructions without an element, and for elements under completion, and hands
 * every other instruction to processInstruction. processInstruction puts and removes only on a
 * fresh DFAMap built from the incoming one, but it may call setUsed on ScopeVariable objects
 * shared with earlier maps. initial returns the map given at construction.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.DfaMapInstance;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeVariableImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RReachingDefsDfaInstance implements DfaMapInstance<ScopeVariable> {
    /**
     * Shared empty state; the semilattice recognises this exact instance by identity and returns
     * it for empty joins.
     */
    public static final DFAMap<ScopeVariable> EMPTY_MAP = ScopeImpl.EMPTY_SCOPE;

    /**
     * Returned as is by initial(), so any change to this field alters the solver's starting state.
     */
    public DFAMap<ScopeVariable> myInitialMap;
    /**
     * Bit n is set when the instruction with number n is reachable from instruction 0; it is
     * filled once, in the constructor.
     */
    public final BitSet myReachableInstructions;

    public RReachingDefsDfaInstance(@NotNull Instruction[] flow, DFAMap<ScopeVariable> initialMap) {
        myReachableInstructions = new BitSet();
        // Visits the instructions reachable from index 0; returning true keeps the walk going
        // through all of them.
        ControlFlowUtil.process(flow, 0, instruction -> {
            myReachableInstructions.set(instruction.num());
            return true;
        });
        myInitialMap = initialMap;
    }

    @Override
    public DFAMap<ScopeVariable> fun(DFAMap<ScopeVariable> map, Instruction instruction) {
        // Dead instructions contribute no reads or writes.
        if (!myReachableInstructions.get(instruction.num())) {
            return map;
        }
        // Requires every element in this flow to be an RPsiElement; any other element type makes
        // the cast throw.
        RPsiElement psiElement = (RPsiElement)instruction.getElement();
        if (psiElement == null) {
            return map;
        }
        // The reference currently being completed is ignored, so the partly typed text neither
        // defines nor uses a variable.
        if (psiElement.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null) {
            return map;
        }
        return processInstruction(map, instruction, psiElement);
    }

    /**
     * Static so it can run without a solver instance. Only identifiers, fields and numbered
     * parameters that arrive on a ReadWriteInstruction change the map, and the entry is keyed by
     * the instruction's name, not by the element's text.
     */
    public static DFAMap<ScopeVariable> processInstruction(DFAMap<ScopeVariable> map, Instruction instruction, RPsiElement element) {
        if (!(element instanceof RIdentifier) && !(element instanceof RField) && !(element instanceof RNumberedParameter)) {
            return map;
        }

        if (!(instruction instanceof ReadWriteInstruction)) {
            return map;
        }
        ReadWriteInstruction instr = (ReadWriteInstruction)instruction;
        String varName = instr.getName();

        ScopeVariable scopeVar = map.get(varName);
        // With no existing entry, the current element becomes the first declaration.
        RPsiElement firstDeclaration = scopeVar != null ? scopeVar.getFirstDeclaration() : element;
        // Stays true only if the existing entry is already used and lists this very element among
        // its declarations.
        boolean isUsed = scopeVar != null && scopeVar.isUsed() && scopeVar.getDeclarations().contains(element);

        // A parameter always replaces the entry with itself as the first declaration and marks it
        // set; the scope lookup is told whether an entry already existed.
        if (UsageAnalyzer.isParameter(element)) {
            RPsiElement scope = ScopeUtil.getParameterScope(element, scopeVar != null);
            ScopeVariable var = new ScopeVariableImpl(varName, UsageAnalyzer.isParameterInScope(element), scope, element, firstDeclaration = element, true,
                                                      isUsed);
            map = new DFAMap<>(map);
            map.put(varName, var);
        }
        else {
            final boolean isAssignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null;
            final boolean isSelfAssignment = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null;
            // Carries the parameter flag over from an existing entry; a name with no entry starts
            // as a non-parameter.
            final boolean isParameter = scopeVar != null && scopeVar.getType() == Type.METHOD_PARAMETER;
            // An existing entry keeps its scope; otherwise the element's own enclosing scope
            // element is used.
            RPsiElement scope = scopeVar != null ? scopeVar.getScope() : ScopeUtil.getScopeElement(element);
            if (isAssignment || isSelfAssignment) {
                // Self assignment with an existing entry both reads and writes. For example, an
                // entry with declarations {a} hit at element b becomes a new entry with
                // declarations {a, b} and the same first declaration.
                if (scopeVar != null && !isAssignment) {
                    //self assignment
                    scopeVar.setUsed();
                    isUsed = scopeVar.getDeclarations().contains(element);
                    Collection<RPsiElement> deps = new HashSet<>(scopeVar.getDeclarations());
                    deps.add(element);
                    scopeVar = new ScopeVariableImpl(varName, isParameter, scope, deps, firstDeclaration, true, isUsed);
                }
                else {
                    // A plain assignment, or a self assignment with no prior entry, keeps only
                    // this element as its declaration, which drops the definitions that reached
                    // this point.
                    scopeVar = new ScopeVariableImpl(varName, isParameter, scope, element, firstDeclaration, true, isUsed);
                }
                // Copies before writing, so the incoming map keeps its old entry for the other
                // paths that share it.
                map = new DFAMap<>(map);
                map.put(varName, scopeVar);
            }
            else {
                //if there is a declaration before
                if (scopeVar != null && element.getTextRange().getStartOffset() >= scopeVar.getFirstDeclaration().getTextRange().getStartOffset()) {
                    // A read at or after the first declaration's start offset marks the shared
                    // ScopeVariable as used in place, without copying the map.
                    scopeVar.setUsed();
                }
                else {
                    //hide outer variable
                    map = new DFAMap<>(map);
                    // Reached for a read with no entry, or one placed before the first
                    // declaration; the name is removed only from the copy.
                    map.remove(varName);
                }
            }
        }
        return map;
    }

    @NotNull
    @Override
    public DFAMap<ScopeVariable> initial() {
        return myInitialMap;
    }
}
