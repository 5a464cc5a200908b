/*
 * Matches hash-style arguments, either a hash literal or trailing key => value pairs, against a
 * set of known keys. Each key maps to a value expression; keys come from fixed strings or from
 * dynamic providers, with an optional default expression for unknown keys. match walks the pairs
 * through the context: a target inside a key yields a key param def, a target inside a value goes
 * to that key's expression. The key helpers serve callers that list, check or resolve keys for a
 * call.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.AnyParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.DynamicHashKeyProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.DynamicHashKeyProviderEx;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.EnumParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.HashKeyParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;

public class ParamDefHash extends ParamDefExpression {
    private static final Set<String> EXPECTED_TYPES = Collections.singleton(RBundle.message("inspection.paramdef.warning.name.hash.type"));
    /**
     * Fixed keys by their toString text, mapped to the expression for their values.
     */
    private final Map<String, ParamDefExpression> myMap = new HashMap<>();
    /**
     * The same text keys, mapped to the original key object so isSymbolKey can inspect its type.
     */
    private final Map<String, Object> myKeyMap = new HashMap<>();
    /**
     * Providers that supply keys at match time, each with a fallback value expression.
     */
    private final Map<DynamicHashKeyProvider, ParamDefExpression> myProviders = new HashMap<>();
    private final boolean myKeysAreOptional;
    private final boolean myAcceptOnly19;
    /**
     * Used for any key that neither the fixed map nor a provider supplies; may be null.
     */
    private final ParamDefExpression myDefaultExpression;

    public ParamDefHash() {
        // Defaults: keys optional, acceptOnly19 false, no default expression.
        this(true, false, null);
    }

    public ParamDefHash(final boolean keysAreOptional, final boolean acceptOnly19, @Nullable final ParamDefExpression defaultExpression) {
        myKeysAreOptional = keysAreOptional;
        myAcceptOnly19 = acceptOnly19;
        myDefaultExpression = defaultExpression;
    }

    public ParamDefHash(final boolean keysAreOptional, @Nullable final ParamDefExpression defaultExpression) {
        this(keysAreOptional, false, defaultExpression);
    }

    public MatchResult match(MatchContext context) {
        boolean atAssocList = false;
        if (context.current() instanceof RAssocList) {
            atAssocList = true;
            // The target is the whole hash literal, so no particular key applies and any param def
            // is accepted.
            if (context.getTarget() == context.current()) {
                return new MatchResult(AnyParamDef.getInstance(), context.paramContext());
            }
            // Descends into the literal so the loop below starts on its first pair.
            context.push((RAssocList)context.current());
        }
        do {
            PsiElement current = context.current();
            if (current instanceof RAssoc) {
                RAssoc assoc = (RAssoc)current;
                // The target lies in the key: a key param def is returned, with the context left
                // on the key.
                if (PsiTreeUtil.isAncestor(assoc.getKey(), context.getTarget(), false)) {
                    context.push(assoc.getKey());
                    return new MatchResult(new HashKeyParamDef(this), context.paramContext());
                }
                // The lookup is by key text; everything after this only acts when this pair
                // contains the target.
                final String text = RubyPsiUtil.getElementText(assoc.getKey());
                ParamDefExpression expr = myMap.get(text);
                if (context.atTarget()) {
                    if (expr == null && text != null) {
                        // Providers are visited in HashMap order. A DynamicHashKeyProviderEx that
                        // has the key replaces any earlier value with its own, falling back to its
                        // registered expression when that is null, while a plain provider fills in
                        // only while expr is still null.
                        for (DynamicHashKeyProvider provider : myProviders.keySet()) {
                            // The call context given to providers points at the target, not at the
                            // pair.
                            RubyCallArgumentContext callArgumentContext = new RubyCallArgumentContext(context.getCall(), (RPsiElement)context.getTarget());
                            if (provider.hasKey(callArgumentContext, text)) {
                                if (provider instanceof DynamicHashKeyProviderEx) {
                                    expr = ((DynamicHashKeyProviderEx)provider).getValue(callArgumentContext, text);
                                }
                                if (expr == null) {
                                    expr = myProviders.get(provider);
                                }
                            }
                        }
                    }
                    if (expr == null) {
                        expr = myDefaultExpression;
                    }
                    if (expr != null) {
                        // A leaf expression takes the value as it is; other expressions let push
                        // enter an array or hash value so they see its first element.
                        if (expr instanceof ParamDefLeaf) {
                            context.pushLeaf(assoc.getValue());
                        }
                        else {
                            context.push(assoc.getValue());
                        }
                        return expr.match(context);
                    } else if (areKeysOptional()) {
                        return new MatchResult(AnyParamDef.getInstance(), context.paramContext());
                    }
                }
            } else if (isValidForIncompleteHash(current) && context.atTarget() && context.peekNext() == null) {
                return new MatchResult(new HashKeyParamDef(this), context.paramContext());
            }
        } while(context.advance());
        // Undoes the push above on the fall-through path; the returns above leave the context
        // where they matched.
        if (atAssocList) {
            context.pop();
        }

        return null;
    }

    public boolean areKeysOptional() {
        return myKeysAreOptional;
    }

    public boolean acceptsOnly19() {
        return myAcceptOnly19;
    }

    private static boolean isValidForIncompleteHash(@Nullable PsiElement current) {
        // Dummy identifier in the sense of RConstantImpl.isDummyIdentifier; null is rejected.
        return current instanceof RSymbol || current != null && RConstantImpl.isDummyIdentifier(current);
    }

    public boolean canMatch(MatchContext context, boolean strong) {
        PsiElement current = context.current();
        // A symbol counts only when nothing meaningful follows it, the same unfinished-key case as
        // in match; strong is ignored.
        return current instanceof RAssoc ||
                current instanceof RSymbol && context.peekNext() == null ||
                current instanceof RAssocList ||
                current != null && RConstantImpl.isDummyIdentifier(current);
    }

    @Override
    public Set<String> getArgumentExpectedTypes() {
        return EXPECTED_TYPES;
    }

    public ParamDefHash addKey(Object key, ParamDefExpression value) {
        // The provider is the map key, so adding an equal provider again replaces its value
        // expression.
        if (key instanceof DynamicHashKeyProvider) {
            myProviders.put((DynamicHashKeyProvider)key, value);
        }
        else {
            // Keys are stored by toString; two keys with the same text keep the last one added, in
            // both maps.
            myMap.put(key.toString(), value);
            myKeyMap.put(key.toString(), key);
        }
        return this;
    }

    public Collection<String> getKeys(RubyCallArgumentContext context) {
        // A copy, so the fixed key set is not exposed; the HashSet drops duplicates between fixed
        // and provider keys.
        Collection<String> result = new HashSet<>(myMap.keySet());
        for (DynamicHashKeyProvider provider : myProviders.keySet()) {
            result.addAll(provider.getKeys(context));
        }
        return result;
    }

    public boolean hasKey(@NotNull final RubyCallArgumentContext context, @Nullable String key) {
        // Exact text match on fixed keys first, then any provider reporting the key for this
        // context.
        return myKeyMap.containsKey(key) || ContainerUtil.or(myProviders.keySet(), provider -> provider.hasKey(context, key));
    }

    public boolean isSymbolKey(String key) {
        final Object o = myKeyMap.get(key);
        // Keys that aren't fixed ones, including provider keys, count as symbols.
        return o == null || EnumParam.isRubySymbol(o);
    }

    @Nullable
    public PsiElement resolveKey(final RubyCallArgumentContext context) {
        RPsiElement element = context.getArgumentElement();
        String text;
        // A symbol gives its value; any other element gives its text with quoting removed.
        if (element instanceof RSymbol) {
            text = ((RSymbol) element).getValue();
        } else {
            text = TextUtil.removeQuoting(element.getText());
        }

        // Only providers are asked, so a fixed key resolves to null; the first non-null answer
        // wins, in HashMap order.
        for (DynamicHashKeyProvider provider : myProviders.keySet()) {
            PsiElement resolve = provider.resolveKey(context, text);
            if (resolve != null) {
                return resolve;
            }
        }
        return null;
    }
}
