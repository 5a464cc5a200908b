/*
 * Shared PSI implementation for Ruby class declarations, backed either by a stub or by a parsed
 * tree. Superclass resolution starts from this declaration's own superclass clause. Failing that,
 * it gathers the clauses of other declarations with the same qualified name, and falls back to
 * Object when none exists. Call lookups read the stub's children when a stub is loaded and
 * otherwise walk the top-level statements of the class body. Subclasses supply the superclass FQN
 * and the class name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RFieldConstantContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public abstract class RClassBase<Stub extends RContainerStub<?>> extends RFieldConstantContainerBase<Stub> implements RClass, RFormatStructureElement, RWrapLastChild {
    /**
     * Default superclass returned when no declaration of this class names one.
     */
    public static final FQN OBJECT_FQN = FQN.Builder.fromString("Object");

    public RClassBase(final Stub stub, IStubElementType nodeType) {
        super(stub, nodeType);
    }

    public RClassBase(ASTNode node) {
        super(node);
    }

    @Override
    public boolean isValidNamespace() {
        return true;
    }

    @Override
    @Nullable
    public RSuperClass getPsiSuperClass() {
        // Takes the first child of the superclass-clause element type, if any; the cast assumes
        // that element type is always built as RSuperClass.
        PsiElement superClass = RubyPsiUtil.getChildByFilter(this, RubyElementTypes.SUPER_CLASS, 0);
        return superClass != null ? (RSuperClass) superClass : null;
    }

    @Override
    public Symbol resolveSuperClassSymbol(PsiElement invocationPoint) {
        // A resolvable clause on this declaration wins outright; the other partial declarations
        // are consulted only when it has none or it cannot be resolved.
        Symbol ownSuperClass = resolveSuperClassForPartialDeclaration(invocationPoint);
        if (ownSuperClass != null) return ownSuperClass;

        // Ruby classes can be reopened, so another declaration sharing this FQN may carry the
        // superclass clause. For example, a bare 'class Foo' whose other declaration reads 'class
        // Foo < Bar' resolves to Bar.
        Collection<RContainer> partialDeclarations = RubyFQNUtil.getFQNBasedPartialDeclarations(this, true, invocationPoint);
        // A set, so several declarations naming the same superclass contribute a single symbol.
        HashSet<Symbol> superSymbols = new HashSet<>();
        for (RContainer partialDeclaration : partialDeclarations) {
            // Containers that are not class declarations of this base type have no superclass
            // clause to read and are skipped.
            if (!(partialDeclaration instanceof RClassBase)) continue;
            Symbol candidate = ((RClassBase<?>) partialDeclaration).resolveSuperClassForPartialDeclaration(invocationPoint);
            if (candidate != null) {
                superSymbols.add(candidate);
            }
        }

        // No clause anywhere: every class except BasicObject implicitly inherits Object, which is
        // looked up as a class constant; BasicObject itself gets null.
        if (superSymbols.isEmpty()) {
            return !FQN.same(getFQNWithNesting(), "BasicObject")
                    ? SymbolUtil.findConstantByFQN(getProject(), Type.CLASS, OBJECT_FQN, invocationPoint)
                    : null;
        }
        // Differing clauses across declarations are kept together in one multi-symbol rather than
        // one being picked.
        return MultiSymbol.of(superSymbols.toArray(new Symbol[0]));
    }

    @Nullable
    private Symbol resolveSuperClassForPartialDeclaration(PsiElement invocationPoint) {
        FQN superClassFQN = getSuperClassFQN();
        if (superClassFQN == null) return null;

        RContainer parentContainer = getParentContainer();
        Symbol container = SymbolUtil.getSymbolByContainer(parentContainer);
        if (container == null) return null;

        Computable<Symbol> resolve = () -> SymbolUtil.resolveConstantFQN(
                container, parentContainer, superClassFQN, SymbolUtil.getClassTypes(), invocationPoint);

        // Guards against cycles such as two classes naming each other as superclass. If resolving
        // this class re-enters itself, doPreventingRecursion returns null instead of recursing,
        // and the false flag disables memoizing the result.
        return RecursionManager.doPreventingRecursion(this, false, resolve);
    }

    @Override
    @NotNull
    public List<RClass> resolveSuperClass(PsiElement invocationPoint) {
        // Expands the resolved symbol, which may be a multi-symbol, into all its declarations and
        // keeps only class declarations; an unresolved superclass yields an empty list, not null.
        Symbol superClassSymbol = resolveSuperClassSymbol(invocationPoint);
        if (superClassSymbol != null) {
            List<RClass> superClasses = new ArrayList<>();
            for (PsiElement element : superClassSymbol.getAllDeclarations(invocationPoint)) {
                if (element instanceof RClass) {
                    superClasses.add((RClass)element);
                }
            }
            return superClasses;
        }
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public String getQualifiedName() {
        // Built from the symbol of this container, so the result is null whenever no symbol can be
        // obtained for it.
        Symbol symbol = SymbolUtil.getSymbolByContainer(this);
        return symbol != null ? symbol.getFQNWithNesting().getFullPath() : null;
    }

    @Override
    @Nullable
    public RPossibleCall findCall(@NotNull Predicate<RubyCallType<?>> predicate) {
        // A green stub is present only when the stub tree is already loaded, and using it avoids
        // parsing the file. Only direct child stubs are scanned, and the first match in their
        // order is returned.
        Stub stream = getGreenStub();
        if (stream != null) {
            List<?> children = stream.getChildrenStubs();
            for (Object e : children) {
                if (e instanceof RPossibleCallStub) {
                    RPossibleCallStub callStub = (RPossibleCallStub)e;
                    // The call type is tested first; the stub's PSI is returned only if it is an
                    // RPossibleCall.
                    if (predicate.test(callStub.getCallData().getCallType()) && callStub.getPsi() instanceof RPossibleCall) {
                        return (RPossibleCall)callStub.getPsi();
                    }
                }
            }
        } else {
            // Without a stub the parsed body is scanned instead, again only its top-level
            // statements.
            for (RPsiElement element : getCompoundStatement().getStatements()) {
                if (element instanceof RPossibleCall) {
                    RPossibleCall possibleCall = (RPossibleCall)element;
                    if (predicate.test(possibleCall.getCallType())) {
                        return possibleCall;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void processCallsOfType(RubyCallType<?> callType, @NotNull Consumer<? super RCall> callConsumer) {
        Stub stream = getGreenStub();
        if (stream != null) {
            List<?> children = stream.getChildrenStubs();
            for (Object e : children) {
                if (e instanceof RCallStub) {
                    RCallStub callStub = (RCallStub)e;
                    if (callStub.getCallData().getCallType() == callType) {
                        callConsumer.consume(callStub.getPsi());
                    }
                }
            }
        } else {
            for (RPsiElement element : getCompoundStatement().getStatements()) {
                if (element instanceof RCall) {
                    RCall call = (RCall)element;
                    if (call.getCallType() == callType) {
                        callConsumer.consume(call);
                    }
                }
            }
        }
    }

    @NotNull
    @Override
    public RCompoundStatement getCompoundStatement() {
        RBodyStatement body = PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
        // A class is expected to always have a body; with assertions disabled, a missing one ends
        // in a NullPointerException on the next line.
        assert body != null;
        return body.getCompoundStatement();
    }

    @Nullable
    @Override
    public PsiElement getNameIdentifier() {
        return getClassName();
    }

    @Override
    public Type getSymbolType() {
        return Type.CLASS;
    }
}
