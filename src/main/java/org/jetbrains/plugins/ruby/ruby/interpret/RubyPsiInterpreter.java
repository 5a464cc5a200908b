/*
 * Walks Ruby PSI trees and hands each call-like element (a call, a block call, a dot reference or
 * an identifier) to a PsiCallable, together with its arguments and block. The callable is looked
 * up first among block parameters bound in myScope, then among callables registered by name or FQN
 * in myCallables, and otherwise falls back to the caller-supplied self. interpret visits a whole
 * subtree, while interpretCallsTreePath climbs from one element through its parents. A call-stack
 * collection shared with every child() interpreter skips elements already interpreted. Static
 * helpers find the nearest enclosing call whose name or resolved FQN is acceptable, and stop at a
 * forbidden one.
 */
package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyPsiInterpreter {

    private final static Logger LOG = Logger.getInstance(RubyPsiInterpreter.class);
    /**
     * Binds block parameter identifiers to the callables passed to interpretBlock; findCallable
     * reads it by declaration in full mode and by name in light mode.
     */
    private final Map<RIdentifier, PsiCallable> myScope;
    /**
     * Keyed by a bare name or a full FQN path, as given to registerCallable; a repeated name keeps
     * only the last callable put.
     */
    private final Map<String, PsiCallable> myCallables;
    /**
     * Elements already started by this interpreter or any interpreter made through child();
     * nothing shown removes entries, so each element is entered at most once per shared stack.
     */
    private final Collection<PsiElement> myCallStack;
    /**
     * In light mode, identifiers are matched to scope entries by name alone, and no symbol
     * resolution is done in findCallable.
     */
    private final boolean myLightMode;

    public RubyPsiInterpreter() {
        this(false);
    }

    public RubyPsiInterpreter(boolean lightScopeMode) {
        this(new HashSet<PsiElement>(), lightScopeMode);
    }

    /**
     * Lets child() pass in the existing stack so the guard against re-entering elements spans
     * nested interpreters.
     */
    RubyPsiInterpreter(@NotNull final Collection<PsiElement> callStack, boolean lightMode) {
        myScope = new HashMap<>();
        myCallables = new HashMap<>();
        myCallStack = callStack;
        myLightMode = lightMode;
    }

    public boolean isInLightMode() {
        return myLightMode;
    }

    /**
     * The element is recorded before the visit starts, so a callable that re-enters interpret on
     * the same element while this visit runs returns at once instead of recursing.
     */
    public void interpret(@NotNull final PsiElement element, final PsiCallable self) {
        if (myCallStack.contains(element)) {
            return;
        }
        myCallStack.add(element);
        element.accept(new RubyRecursiveElementVisitor() {
            public void visitRBlockCall(RBlockCall blockCall) {
                RubyPsiInterpreter.this.visitRBlockCall(blockCall, self);
            }

            @Override
            public void visitRCall(RCall rCall) {
                RubyPsiInterpreter.this.visitRCall(rCall, self);
            }

            @Override
            public void visitRDotReference(RDotReference rDotReference) {
                RubyPsiInterpreter.this.visitRDotReference(rDotReference, self);
            }

            @Override
            public void visitRIdentifier(RIdentifier rIdentifier) {
                RubyPsiInterpreter.this.visitRIdentifier(rIdentifier, self);
            }
        });
    }

    /**
     * Only the starting element is checked against and added to the call stack; the parents
     * reached on the way up are dispatched without that guard.
     */
    public void interpretCallsTreePath(final PsiElement element, @Nullable final PsiCallable self) {
        if (myCallStack.contains(element)) {
            return;
        }
        myCallStack.add(element);
        element.accept(new RubyElementVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                PsiElement parent = element.getParent();
                if (parent != null) {
                    parent.accept(this);
                }
            }

            public void visitRCall(RCall rCall) {
                RubyPsiInterpreter.this.visitRCall(rCall, self);
                processParent(rCall);
            }

            public void visitRBlockCall(RBlockCall blockCall) {
                RubyPsiInterpreter.this.visitRBlockCall(blockCall, self);
                processParent(blockCall);
            }

            @Override
            public void visitRDotReference(RDotReference rDotReference) {
                RubyPsiInterpreter.this.visitRDotReference(rDotReference, self);
                processParent(rDotReference);
            }

            @Override
            public void visitRIdentifier(RIdentifier rIdentifier) {
                RubyPsiInterpreter.this.visitRIdentifier(rIdentifier, self);
                processParent(rIdentifier);
            }

            // The parent is accepted directly, so it is dispatched to its own handler and the
            // step up continues from there.
            private void processParent(PsiElement psiElement) {
                if (psiElement != null) {
                    PsiElement parent = psiElement.getParent();
                    if (parent != null) {
                        parent.accept(this);
                    }
                }
            }
        });
    }

    /**
     * Binds arguments to block parameters by position and drops any surplus on either side. For
     * example, with block |a, b| and one argument, only a is bound, and with two arguments for |a|
     * the second is ignored.
     */
    public void interpretBlock(RCodeBlock block, PsiCallable self, PsiCallable... args) {
        RArgumentList blockParameters = block.getBlockArguments();
        if (blockParameters != null) {
            List<RArgument> vars = blockParameters.getArguments();
            for (int i = 0; i < vars.size() && i < args.length; i++) {
                myScope.put(vars.get(i).getIdentifier(), args[i]);
            }
        }
        // The bindings stay in myScope after this returns, and they are made even when interpret
        // then skips a block already on the call stack.
        interpret(block, self);
    }

    /**
     * Registers one callable under several keys; findCallable looks them up by reference path or
     * resolved FQN.
     */
    public void registerCallable(PsiCallable psiCallable, @NonNls String... names) {
        for (String name : names) {
            myCallables.put(name, psiCallable);
        }
    }

    public void visitRCall(RCall rCall, PsiCallable self) {
        processCall(rCall.getPsiCommand(), rCall, null, self);
    }

    public void visitRBlockCall(RBlockCall blockCall, PsiCallable self) {
        RPsiElement callElement = blockCall.getCall();
        // Arguments come only from an RCall. Any other call element is used as the command itself,
        // with an empty argument list but still with the block.
        if (callElement instanceof RCall) {
            processCall(((RCall) callElement).getPsiCommand(), (RCall) callElement, blockCall.getBlock(), self);
        } else {
            processCall(callElement, null, blockCall.getBlock(), self);
        }
    }

    public void visitRDotReference(RDotReference rDotReference, PsiCallable self) {
        processCall(rDotReference, null, null, self);
    }

    public void visitRIdentifier(RIdentifier rIdentifier, PsiCallable self) {
        processCall(rIdentifier, null, null, self);
    }

    /**
     * An invalid ref (a non-identifier command with no RQualifiedReference) is dropped silently.
     * If no callable matches, self receives the call, and if self is null too, nothing happens.
     */
    private void processCall(@NotNull final PsiElement psiCommand, @Nullable final RCall rCall, @Nullable final RCodeBlock block, final PsiCallable self) {
        RefObject ref = createRefObject(psiCommand);
        if (!ref.isValid()) return;
        PsiCallable callable = findCallable(ref);
        if (callable == null) {
            callable = self;
        }
        if (callable != null) {
            // The command string is the identifier text or the qualified reference's value text,
            // not the full element text.
            callable.processCall(new RCallArguments(this, self, psiCommand, ref.getCommand(),
                    (rCall == null ? Collections.emptyList() : rCall.getArguments()), block));
        }
    }

    /**
     * Finds the callable by trying the identifier scope first and then registered names; a null
     * result makes processCall use self.
     */
    @Nullable
    private PsiCallable findCallable(@NotNull final RefObject ref) {
        final PsiElement refObject = ref.getRefObject();
        if (refObject instanceof RIdentifier) {
            final RIdentifier rIdentifier = (RIdentifier) refObject;
            // In full mode an identifier that serves as the call of a block call is not treated as
            // a variable, so it never resolves to a scope binding.
            if (!isInLightMode()) {
                if (RBlockCallNavigator.getByCall(rIdentifier) != null) {
                    return null;
                }
                final ScopeVariable scopeVar = rIdentifier.getScopeVariable();
                // Once the identifier resolves to a variable, the answer is decided here: a
                // binding on any of its declarations, or null. It never falls through to the
                // registered callables.
                if (scopeVar != null) {
                    for (PsiElement e : scopeVar.getDeclarations()) {
                        final PsiCallable callable = myScope.get(e);
                        if (callable != null) return callable;
                    }
                    return null;
                }
            } else {
                // Light mode returns the first scope entry with the same name. HashMap iteration
                // order is not fixed, so when two bound parameters share a name either one may
                // win; no match falls through to the name lookup below.
                final String name = rIdentifier.getName();
                if (name != null) {
                    for (Map.Entry<RIdentifier, PsiCallable> entry : myScope.entrySet()) {
                        if (StringUtil.equals(name, entry.getKey().getName())) {
                            return entry.getValue();
                        }
                    }
                }
            }
        }

        // With nothing registered there is nothing to find, so the reference is not resolved at
        // all.
        if (!myCallables.isEmpty()) {
            RPsiPolyVariantReference reference = ref.getReference();
            if (reference == null) {
                return null;
            }
            if (!isInLightMode()) {
                // Resolving to a symbol is tried first because its FQN with nesting can differ
                // from the textual path of the reference.
                PsiCallable callableForSymbolRef = getCallableForSymbolRef(reference);
                if (callableForSymbolRef != null) {
                    return callableForSymbolRef;
                }
            }
            // Fallback key is the path spelled out by the referencing element itself, e.g. a call
            // written Foo::bar looks up the full path built by RNameUtilCore.
            return myCallables.get(RNameUtilCore.getPath(reference.getElement()).getFullPath());
        }

        return null;
    }

    /**
     * Looks up the resolved symbol's full FQN, and for an alias symbol retries with the method it
     * aliases. If that method is not found, FQN.INVALID's path is used, which normally matches no
     * registration.
     */
    @Nullable
    private PsiCallable getCallableForSymbolRef(RPsiPolyVariantReference qualifiedReference) {
        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(qualifiedReference);

        if (symbol != null) {
            FQN fqn = symbol.getFQNWithNesting();
            PsiCallable callable = myCallables.get(fqn.getFullPath());

            if (callable == null && symbol.getType() == Type.ALIAS) {
                Symbol alias = SymbolUtil.getMethodSymbolByAlias(symbol);
                fqn = alias != null ? alias.getFQNWithNesting() : FQN.INVALID;
                callable = myCallables.get(fqn.getFullPath());
            }

            return callable;
        }

        return null;
    }

    /**
     * The child starts with empty scope and callables but shares the call stack and mode, so
     * callables must register again on it.
     */
    public RubyPsiInterpreter child() {
        return new RubyPsiInterpreter(myCallStack, myLightMode);
    }

    /**
     * Check if given element is inside a resolvable method which belongs to a FQN set
     */
    public static boolean isInResolvableCallScope(@NotNull final PsiElement psiElement, @NotNull final Set<String> acceptableCallFQNs, @Nullable final Set<String> forbiddenCallFQNs) {
        return getResolvableCallScope(psiElement, acceptableCallFQNs, forbiddenCallFQNs) != null;
    }

    public static boolean isInCallScope(@NotNull final PsiElement psiElement, @NotNull final Set<String> acceptableCallNames, @Nullable final Set<String> forbiddenCallNames) {
        return getCallScope(psiElement, acceptableCallNames, forbiddenCallNames) != null;
    }

    @Nullable
    public static RPossibleCall getResolvableCallScope(@NotNull final PsiElement psiElement, @NotNull final Set<String> acceptableCallFQNs, @Nullable final Set<String> forbiddenCallFQNs) {
        final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(psiElement);
        if (rPsiElement == null) {
            return null;
        }
        return getCallScope(rPsiElement, true, acceptableCallFQNs, forbiddenCallFQNs);
    }

    @Nullable
    public static RPossibleCall getCallScope(@NotNull final PsiElement psiElement, @NotNull final Set<String> acceptableCallNames, @Nullable final Set<String> forbiddenCallNames) {
        final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(psiElement);
        if (rPsiElement == null) {
            return null;
        }
        return getCallScope(rPsiElement, false, acceptableCallNames, forbiddenCallNames);
    }

    /**
     * Starts at the element if it is a possible call, else at its nearest possible-call ancestor.
     * It checks that call and then repeats on the enclosing RBlockCall, so the search moves
     * outward only through block calls until an acceptable call is found, a forbidden one stops
     * it, or no enclosing block call is left.
     */
    @Nullable
    private static RPossibleCall getCallScope(@NotNull final PsiElement psiElement, final boolean doRealResolve, @NotNull final Set<String> acceptableCallNamesOrFQNs, @Nullable final Set<String> forbiddenCallNamesOrFQNs) {
        RPossibleCall possibleCall = (psiElement instanceof RPossibleCall) ? (RPossibleCall) psiElement
                : PsiTreeUtil.getParentOfType(psiElement, RPossibleCall.class);

        if (possibleCall == null) return null;
        final PsiElement psiCommand = possibleCall.getPsiCommand();

        if (psiCommand != null && possibleCall.isCall()) {
            if (doRealResolve) {
                // A command with no reference ends the whole search here, without checking outer
                // block calls.
                final PsiReference reference = getReferenceFromPsiElement(psiCommand);
                if (reference == null) {
                    return null;
                }

                if (reference instanceof RPsiPolyVariantReference) {
                    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
                    if (symbol != null) {
                        // Removing the singleton marker lets class methods match plain paths. For
                        // example, Foo::$$SINGLETON$$::bar becomes Foo::bar.
                        String fqn = symbol.getFQNWithNesting().getFullPath().replace("::$$SINGLETON$$", "");
                        if (acceptableCallNamesOrFQNs.contains(fqn)) {
                            return possibleCall;
                        } else if (forbiddenCallNamesOrFQNs != null && forbiddenCallNamesOrFQNs.contains(fqn)) {
                            return null;
                        }
                    }
                    // Reached both for unresolved references and for resolved ones whose FQN is in
                    // neither set; the search then continues outward.
                    LOG.info("unresolved reference in isResolvableCallScope(): " + psiCommand.getText());
                }
            } else {
                // Name mode compares the bare command text, so a same-named method on any receiver
                // matches.
                final String commandName = possibleCall.getCommand();
                if (acceptableCallNamesOrFQNs.contains(commandName)) {
                    return possibleCall;
                } else if (forbiddenCallNamesOrFQNs != null && forbiddenCallNamesOrFQNs.contains(commandName)) {
                    return null;
                }
            }
        }

        // getParentOfType is strict by default, so the recursion always starts above the current
        // call and the walk terminates.
        final RBlockCall parentBlock = PsiTreeUtil.getParentOfType(possibleCall, RBlockCall.class);
        return parentBlock != null ? getCallScope(parentBlock, doRealResolve, acceptableCallNamesOrFQNs, forbiddenCallNamesOrFQNs) : null;
    }

    @Nullable
    public static RPossibleCall getSimpleCoveringCodeBlockScope(@NotNull final PsiElement psiElement, @NotNull final Set<String> acceptableCallNames, @Nullable final Set<String> forbiddenCallNames) {
        final RCodeBlock codeBlock = PsiTreeUtil.getStubOrPsiParentOfType(psiElement, RCodeBlock.class);
        final RBlockCall blockCall = codeBlock != null ? codeBlock.getBlockCall() : null;
        if (blockCall == null) {
            return null;
        }
        final String commandName = blockCall.getCommand();
        if (commandName != null) {
            if (acceptableCallNames.contains(commandName)) {
                return blockCall;
            } else if (forbiddenCallNames != null && forbiddenCallNames.contains(commandName)) {
                return null;
            }
        }
        return getSimpleCoveringCodeBlockScope(blockCall, acceptableCallNames, forbiddenCallNames);
    }

    /**
     * Identifiers are always usable as references, while other commands count only when their
     * reference is qualified.
     */
    @NotNull
    private static RefObject createRefObject(@NotNull final PsiElement psiCommand) {
        if (psiCommand instanceof RIdentifier) {
            return new RIdentRef((RIdentifier) psiCommand);
        }
        return new QualifiedRefObject(psiCommand);
    }

    private static PsiReference getReferenceFromPsiElement(@NotNull final PsiElement element) {
        // The reference is cached on the element and recomputed when that element changes, since
        // it is the only dependency given.
        return CachedValuesManager.getCachedValue(element, new CachedValueProvider<PsiReference>() {
            @Override
            public Result<PsiReference> compute() {
                final PsiReference reference = (element instanceof RPsiElement) ? ((RPsiElement) element).getReferenceEx(true) : element.getReference();
                return Result.create(reference, element);
            }
        });
    }

    /**
     * Treats a bare identifier as both the reference object and the command; it is always valid,
     * even when it has no poly-variant reference.
     */
    private static final class RIdentRef implements RefObject {
        private final RIdentifier myIdent;

        RIdentRef(@NotNull final RIdentifier ident) {
            myIdent = ident;
        }

        public boolean isValid() {
            return true;
        }

        @NotNull
        public PsiElement getRefObject() {
            return myIdent;
        }

        @Nullable
        public RPsiPolyVariantReference getReference() {
            final PsiReference reference = myIdent.getReference();
            // Any other reference kind yields null, which makes findCallable give up on registered
            // names for this identifier.
            return reference instanceof RPsiPolyVariantReference ? (RPsiPolyVariantReference)reference : null;
        }

        @NotNull
        public String getCommand() {
            return myIdent.getText();
        }
    }

    /**
     * Wraps a qualified reference. The ref object it exposes is what findCallable checks for being
     * a bound identifier, so a call on a bound block parameter goes to that parameter's callable.
     */
    private static final class QualifiedRefObject implements RefObject {
        private final PsiElement myRefObject;
        private final RQualifiedReference myReference;

        QualifiedRefObject(@NotNull final PsiElement psiCommand) {
            final PsiReference ref = getReferenceFromPsiElement(psiCommand);
            if (ref instanceof RQualifiedReference) {
                myReference = (RQualifiedReference)ref;
                myRefObject = myReference.getRefObject();
            }
            else {
                myRefObject = null;
                myReference = null;
            }
        }

        public boolean isValid() {
            return myReference != null;
        }

        @Nullable
        public PsiElement getRefObject() {
            return myRefObject;
        }

        @Nullable
        public RQualifiedReference getReference() {
            return myReference;
        }

        /**
         * processCall checks isValid before building call arguments, so this exception is reached
         * only if that check is bypassed.
         */
        @NotNull
        public String getCommand() {
            if (!isValid()) {
                throw new IllegalStateException("Should not invoke getCommand on invalid ref");
            }
            return myReference.getRefValue().getText();
        }
    }

    /**
     * Unifies bare identifiers and qualified references so that processCall and findCallable
     * handle both the same way.
     */
    private interface RefObject {
        boolean isValid();

        @Nullable
        PsiElement getRefObject();

        @Nullable
        RPsiPolyVariantReference getReference();

        @NotNull
        String getCommand();
    }
}
