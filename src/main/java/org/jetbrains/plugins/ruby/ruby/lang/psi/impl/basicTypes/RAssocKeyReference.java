/*
 * Resolves a key written inside a method call's arguments to the method parameter or option entry
 * whose name it matches. From the key, resolution climbs to the nearest call, resolves that call's
 * command, then takes the parameter descriptions from either a documentation method or a real
 * method definition. The call's actual arguments are mapped onto those descriptions to find the
 * parameter that the key's argument fills. A named parameter whose name equals the key text wins;
 * otherwise a positional parameter of a real method is checked against the method's option
 * entries.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public class RAssocKeyReference extends RSymbolOrAssocKeyReference {

    public RAssocKeyReference(@NotNull RPsiElement element) {
        super(element);
    }

    @Override
    protected boolean isConstantReference() {
        return false;
    }

    @Override
    @NotNull
    protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
        var element = getElement();
        var project = getProject();
        var elementContent = getElementContent();

        // Only RAssocKey elements are handled; any other element resolves to nothing.
        if (!(element instanceof RAssocKey)) {
            return ResolveResult.EMPTY_ARRAY;
        }

        var call = PsiTreeUtil.getParentOfType(element, RCall.class);
        if (call == null) {
            return ResolveResult.EMPTY_ARRAY;
        }
        var arguments = call.getArguments();

        var assocList = PsiTreeUtil.getParentOfType(element, RAssocList.class);
        // The nearest enclosing assoc list must itself be one of the call's arguments, so a key in
        // a hash nested deeper inside an argument resolves to nothing.
        if (assocList != null && !arguments.contains(assocList)) {
            return ResolveResult.EMPTY_ARRAY;
        }

        //Resolve call
        var command = call.getPsiCommand();
        var commandRef = command.getReference();
        if (commandRef == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        var resolvedCommand = commandRef.resolve();
        if (resolvedCommand == null) {
            return ResolveResult.EMPTY_ARRAY;
        }
        // Position of the argument that contains the key, with the key itself counting because the
        // check is not strict; -1 when no argument contains it.
        var argumentNo = (int)StreamEx.of(arguments).indexOf(a -> PsiTreeUtil.isAncestor(a, element, false))
                .orElse(-1L);

        List<ArgumentInfo> argumentInfos;
        // Maps a parameter index to its declaration element, kept as a function so the lookup runs
        // only when the symbol's target is asked for.
        Function<Integer, ? extends PsiElement> argumentsComputable;
        if (resolvedCommand instanceof MethodNameFakePsiElement) {
            DocumentationMethod documentationMethod = ((MethodNameFakePsiElement)resolvedCommand).getDocumentationMethod();
            // Without argument elements there is nothing to point at, so the documented method
            // cannot resolve the key.
            if (documentationMethod == null || documentationMethod.getArguments().getArgumentElements() == null) {
                return ResolveResult.EMPTY_ARRAY;
            }
            argumentInfos = documentationMethod.getArguments().getArgumentInfos();
            argumentsComputable = i -> documentationMethod.getArguments().getArgumentElements().get(i);
        }
        else if (resolvedCommand instanceof RMethod) {
            var method = (RMethod)resolvedCommand;
            argumentInfos = method.getArgumentInfos();
            argumentsComputable = i -> method.getArguments().get(i).getIdentifier();
        }
        else {
            return ResolveResult.EMPTY_ARRAY;
        }
        // Pairs the declared parameters with the call's arguments; null means the arguments could
        // not be matched to the signature.
        var argumentInfoMap = ArgMapping.get(argumentInfos, arguments);
        if (argumentInfoMap == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        var argumentInfo = ArgMapping.getArgumentInfoByIncomingArgumentNo(argumentInfoMap, argumentNo);
        if (argumentInfo == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        // The parameter's index in argumentInfos is also the index used to fetch its declaration
        // element, so both lists must share one order.
        if (argumentInfo.getType().hasName() && argumentInfo.getName().equals(elementContent)) {
            var idx = argumentInfos.indexOf(argumentInfo);
            NullableLazyValue<PsiElement> computable = NullableLazyValue.createValue(() -> argumentsComputable.apply(idx));
            return new ResolveResult[] {new SymbolResolveResult(new MyParamSymbol(project, elementContent, computable), true)};
        }

        // A positional parameter can still take the key when the method lists an option for it
        // with the same name.
        if (resolvedCommand instanceof RMethod && argumentInfo.getType().isPositional()) {
            var symbol = resolveToYAMLOptions(elementContent, argumentInfo, (RMethod)resolvedCommand);
            if (symbol != null) {
                return new ResolveResult[] {new SymbolResolveResult(symbol, true)};
            }
        }

        return ResolveResult.EMPTY_ARRAY;
    }

    /**
     * Returns a symbol for the first option entry whose argument name equals the parameter's name
     * and whose option name equals the key text, or null if none matches.
     */
    @Nullable
    private static Symbol resolveToYAMLOptions(@NotNull String elementContent, @NotNull ArgumentInfo argumentInfo, @NotNull RMethod command) {
        var project = command.getProject();
        return StreamEx.of(command.getOptionInfos())
                    .filter(o -> o.getArgumentName().equals(argumentInfo.getName()) && o.getOptionName().equals(elementContent))
                    .map(o -> new MyParamSymbol(project, elementContent, o.getElement()))
                    .findFirst()
                    .orElse(null);
    }

    /**
     * Method-parameter symbol created with no parent, whose PSI element comes from a lazy value so
     * the declaration is looked up only on first use.
     */
    private static class MyParamSymbol extends SymbolImpl {
        @NotNull
        private final NullableLazyValue<? extends PsiElement> myComputable;

        /**
         * Wraps an element that is already known in a lazy value, so both constructors store the
         * same kind of field.
         */
        MyParamSymbol(@NotNull Project project, @NotNull String name, @NotNull PsiElement psiComputable) {
            this(project, name, NullableLazyValue.createValue(() -> psiComputable));
        }

        MyParamSymbol(@NotNull Project project, @NotNull String name, @NotNull NullableLazyValue<? extends PsiElement> psiComputable) {
            super(project, name, Type.METHOD_PARAMETER, null);
            myComputable = psiComputable;
        }

        @Override
        public PsiElement getPsiElement() {
            return myComputable.getValue();
        }
    }

}
