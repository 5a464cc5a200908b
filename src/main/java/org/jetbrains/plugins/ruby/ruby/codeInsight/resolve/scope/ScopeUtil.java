/*
 * Static helpers that find the ScopeHolder enclosing a PSI element and query its Scope for
 * declared and implicit local variables. Lookups walk ancestors with PsiTreeUtil.getParentOfType
 * and return an empty list or null when no holder exists. Implicit declarations are found by
 * climbing nested scope elements (holders, code blocks, lambdas) from the element up to its
 * holder. findScopeHolder moves one holder outward for constructs whose parts belong to the
 * enclosing scope, and getLastReturnName reads a holder's control flow backwards from its last
 * instruction.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

@SuppressWarnings("WeakerAccess")
public class ScopeUtil {

    /**
     * Private, so the class serves only as a holder of static helpers.
     */
    private ScopeUtil() {
    }

    /**
     * Key for the set of scope holders whose data-flow analysis failed; it is stored in the
     * inspection session's user data so all users of one session share a single set.
     */
    private static final Key<Set<ScopeHolder>> FAILED_DFA_SCOPES = Key.create("ruby.failed.dfa.scopes");

    /**
     * Returns what the nearest enclosing holder's Scope reports as declared at this element, or an
     * empty list without a holder. The two-argument getParentOfType is strict, so a holder passed
     * in is not treated as its own holder.
     */
    public static Collection<ScopeVariable> collectScopeVariables(final PsiElement element) {
        final ScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);

        if (scopeHolder == null) {
            return Collections.emptyList();
        }

        return scopeHolder.getScope().getDeclaredVariables(element);
    }

    /**
     * Unlike collectScopeVariables, ignores the anchor's position and returns every value of the
     * holder's full name map.
     */
    public static Collection<ScopeVariable> collectScopeAllVariables(PsiElement anchorElement) {
        final ScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(anchorElement, ScopeHolder.class);

        if (scopeHolder == null) {
            return Collections.emptyList();
        }

        return scopeHolder.getScope().getAllDeclaredVariables().values();
    }

    /**
     * Collects implicit local identifiers visible at the element. Each scope element, from the
     * innermost block, lambda or holder out to the holder, contributes those identifiers that
     * RubyPsiUtil.isBefore places before the element.
     */
    public static Collection<RIdentifier> collectImplicitLocalVariables(final PsiElement element) {
        final ScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);

        if (scopeHolder == null) {
            return Collections.emptyList();
        }

        final Scope scope = scopeHolder.getScope();
        final ArrayList<RIdentifier> result = new ArrayList<>();
        // Starts from the innermost scope element, which may be a code block or lambda nested
        // inside the holder rather than the holder itself.
        RPsiElement scopeElement = getScopeElement(element);
      while (true) {
        for (RIdentifier identifier : scope.getImplicitLocalVariables(scopeElement)) {
          if (RubyPsiUtil.isBefore(identifier, element)) {
            result.add(identifier);
          }
        }

        // The loop ends here because the holder is the element's nearest ScopeHolder ancestor, so
        // climbing with getScopeElement always reaches it; outer holders are never searched.
        if (scopeElement == scopeHolder) {
          break;
        }

        scopeElement = getScopeElement(scopeElement);
      }

        return result;
    }

    /**
     * Nearest strict ancestor that is a ScopeHolder, code block or lambda, or null if there is
     * none; it is the single outward step used by the scope walks here.
     */
    public static RPsiElement getScopeElement(PsiElement element) {
        return PsiTreeUtil.getParentOfType(element, ScopeHolder.class, RCodeBlock.class, RLambda.class);
    }

    /**
     * Resolves name through declarationsMap, which groups implicit declarations by owning scope
     * element. The innermost scope element is tried first, then each enclosing one up to
     * scopeHolder, and the first hit is returned. Example: x declared in both a block and its
     * holder resolves to the block's entry for an element inside that block. The walk stops only
     * on reaching scopeHolder, so scopeHolder must be an ancestor of element.
     */
    public static RIdentifier getImplicitDeclaration(ScopeHolder scopeHolder,
                                                     Map<RPsiElement, Map<String, RIdentifier>> declarationsMap,
                                                     PsiElement element,
                                                     String name) {
        RPsiElement scope = getScopeElement(element);

      while (true) {
        final Map<String, RIdentifier> map = declarationsMap.get(scope);
        // Testing containsKey instead of checking get for null means a name mapped to null ends
        // the search with null rather than continuing outward.
        if (map != null && map.containsKey(name)) return map.get(name);

        if (scope == scopeHolder) {
          break;
        }

        scope = getScopeElement(scope);
      }

        return null;
    }

    /**
     * Goes through findScopeHolder, so the outward adjustments apply; null for an invalid element
     * or one with no holder.
     */
    @Nullable
    public static Scope getScope(@NotNull final RPsiElement element) {
        final ScopeHolder scopeHolder = findScopeHolder(element);
        return scopeHolder != null ? scopeHolder.getScope() : null;
    }

    /**
     * Picks the holder whose scope governs the element: the nearest holder ancestor, or the one
     * above it when the element sits in a part evaluated in the enclosing scope.
     */
    @Nullable
    public static ScopeHolder findScopeHolder(@NotNull PsiElement element) {
        // Elements that are no longer valid yield null before any tree walk.
        if (!element.isValid()) {
            return null;
        }

        ScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);

        // if the element is inside object of singleton class, the proper scope holder is one step upper
        if (scopeHolder instanceof RSingletonMethod &&
                PsiTreeUtil.getParentOfType(element, RClassObject.class) == ((RSingletonMethod) scopeHolder).getClassObject()) {
            // Identity comparison with this method's own class object means a class object nested
            // deeper inside the method does not cause the outward step.
            return PsiTreeUtil.getParentOfType(scopeHolder, ScopeHolder.class);
        }
        // if the element is inside superclass of the class, scopeholder is also 1 step upper.
        if (scopeHolder instanceof RClass) {
            final RSuperClass superClass = ((RClass) scopeHolder).getPsiSuperClass();
            // A null superclass means there is nothing to test; the nearest RSuperClass must be
            // this class's own.
            if (superClass != null && PsiTreeUtil.getParentOfType(element, RSuperClass.class) == superClass) {
                return PsiTreeUtil.getParentOfType(scopeHolder, ScopeHolder.class);
            }
        }
        // if the element is inside object of object class, scope holder is 1 step upper
        if (scopeHolder instanceof RObjectClass &&
                PsiTreeUtil.getParentOfType(element, RClassObject.class) == ((RObjectClass)scopeHolder).getObject()) {
            return PsiTreeUtil.getParentOfType(scopeHolder, ScopeHolder.class);
        }
        // in Ruby 1.8 a code block uses the scope of its enclosing holder
        if (scopeHolder != null && scopeHolder.getLanguageLevel() == LanguageLevel.RUBY18 && scopeHolder instanceof RCodeBlock) {
            // Code blocks at other language levels keep their own scope and fall through to be
            // returned as they are.
            return PsiTreeUtil.getParentOfType(scopeHolder, ScopeHolder.class);
        }

        // Null when no holder encloses the element.
        return scopeHolder;
    }

    /**
     * Starts from UsageAnalyzer's scope for the parameter and climbs past for statements and
     * rescue blocks. When declaredInSameFileInScope is set and the parameter is at Ruby 1.8, it
     * also climbs past block calls. Returns the first scope element of another kind, or null once
     * the climb runs out of ancestors.
     */
    public static RPsiElement getParameterScope(final RPsiElement parameter, boolean declaredInSameFileInScope) {
        RPsiElement scope = UsageAnalyzer.getParameterScope(parameter);

        while (scope instanceof RForStatement || scope instanceof RRescueBlock ||
               (declaredInSameFileInScope && parameter.getLanguageLevel() == LanguageLevel.RUBY18 &&
                scope instanceof RBlockCall)) {
            scope = getScopeElement(scope);
        }

        return scope;
    }

    /**
     * Parameters use getParameterScope without the block-call rule; other declarations use
     * findScopeHolder.
     */
    @Nullable
    public static RPsiElement getLocalVariableScope(final RPsiElement declaration) {
        return UsageAnalyzer.isParameter(declaration) ?
               getParameterScope(declaration, false) : findScopeHolder(declaration);
    }

    /**
     * Returns the session's existing set, or stores and returns a new empty HashSet on first call.
     */
    public static Set<ScopeHolder> createFailedDfaScopesSet(LocalInspectionToolSession session) {
        return session.putUserDataIfAbsent(FAILED_DFA_SCOPES, new HashSet<>());
    }

    /**
     * Gives the name the holder's flow ends on. It takes the predecessors of the last instruction
     * and, if there is exactly one, lets RControlFlowUtil skip compound and block statements. An
     * assignment yields the text of its getObject element, a bare identifier its name, and
     * anything else null.
     */
    @Nullable
    public static String getLastReturnName(ScopeHolder scopeHolder) {
        final Instruction[] instructions = scopeHolder.getControlFlow().getInstructions();
        // Reads the final array element directly, so the flow must contain at least one
        // instruction.
        Collection<Instruction> prevInstructions = instructions[instructions.length - 1].allPred();
        if (prevInstructions.size() == 1) {
            prevInstructions = RControlFlowUtil.skipCompoundAndBlockStatements(instructions, prevInstructions.iterator().next());
        }
        // Several predecessors mean several paths reach the end, so no single last statement
        // exists.
        if (prevInstructions.size() > 1) {
            return null;
        }
        final Instruction instruction = prevInstructions.iterator().next();
        final PsiElement element = instruction.getElement();
        if (element == null) return null;
        // Type checks below test the statement containing the instruction's element, not the
        // element itself.
        final PsiElement statement = RubyPsiUtil.getStatement(element);
        if (statement instanceof RAssignmentExpression) {
            return ((RAssignmentExpression)statement).getObject().getText();
        }
        if (statement instanceof RIdentifier) {
            return ((RIdentifier)statement).getName();
        }
        return null;
    }
}
