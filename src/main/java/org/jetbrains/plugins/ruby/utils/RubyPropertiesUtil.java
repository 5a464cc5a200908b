/*
 * Finds, classifies and removes attribute declaration calls in a Ruby class using its symbol tree.
 * Reader and writer symbols are collected by type from the class's container symbol. Each symbol's
 * declaring call is the nearest enclosing RCall of its PSI element. A symbol's property kind is
 * decided by comparing RPropertyType.toString() with that call's command name. removeProperty
 * rewrites or deletes the matching calls directly in the PSI tree.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.actions.generate.RPropertyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyPropertiesUtil {
    @Nullable
    public static RCall findFirstPropertyDeclaration(RClass clazz, RPropertyType type) {
        // A class with no container symbol has no properties, so null is returned.
        Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
        if (symbol == null) {
            return null;
        }

        switch (type) {
            case READER: {
                for (Symbol accessor : getReaders(clazz)) {
                    // A reader symbol may come from a call of another kind, so the command name is
                    // checked too. The first match in symbol-list order wins.
                    if (isReader(accessor)) {
                        return getAccessorDeclarationCall(accessor);
                    }
                }
                return null;
            }
            case WRITER: {
                for (Symbol accessor : getWriters(clazz)) {
                    if (isWriter(accessor)) {
                        return getAccessorDeclarationCall(accessor);
                    }
                }
                return null;
            }
            case ACCESSOR: {
                // Accessor declarations can appear among both reader and writer symbols, so both
                // lists are searched, readers first.
                final ArrayList<Symbol> accessors = new ArrayList<Symbol>();
                accessors.addAll(getReaders(clazz));
                accessors.addAll(getWriters(clazz));
                for (Symbol accessor : accessors) {
                    if (isAccessor(accessor)) {
                        return getAccessorDeclarationCall(accessor);
                    }
                }
                return null;
            }
        }
        // Reached for any type not handled by the cases above.
        return null;
    }

    public static boolean isReader(@NotNull Symbol symbol) {
        return isPropertyOfType(symbol, RPropertyType.READER);
    }

    public static boolean isWriter(@NotNull Symbol symbol) {
        return isPropertyOfType(symbol, RPropertyType.WRITER);
    }

    public static boolean isAccessor(@NotNull Symbol symbol) {
        return isPropertyOfType(symbol, RPropertyType.ACCESSOR);
    }

    private static boolean isPropertyOfType(@NotNull Symbol symbol, @NotNull RPropertyType type) {
        RCall accessorCall = getAccessorDeclarationCall(symbol);
        // False also when the symbol has no enclosing call.
        if (accessorCall == null || !type.toString().equals(accessorCall.getCallType().getCommandName())) {
            return false;
        }
        return true;
    }

    public static List<Symbol> getWriters(RClass clazz) {
        return getSymbolsByType(clazz, Type.FIELD_WRITER);
    }

    public static List<Symbol> getReaders(RClass clazz) {
        return getSymbolsByType(clazz, Type.FIELD_READER);
    }

    public static List<Symbol> getAccessors(RClass clazz) {
        Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
        if (symbol == null) {
            return Collections.emptyList();
        }

        // The set drops a symbol returned by both filters. The result follows the set's iteration
        // order, not source order.
        Set<Symbol> accessors = new HashSet<Symbol>();
        accessors.addAll(Symbol.getSymbolsByFilter(symbol, Symbol.Filter.byType(Type.FIELD_READER), clazz));
        accessors.addAll(Symbol.getSymbolsByFilter(symbol, Symbol.Filter.byType(Type.FIELD_WRITER), clazz));
        List<Symbol> result = new ArrayList<Symbol>();
        for (Symbol symb : accessors) {
            if (isAccessor(symb)) {
                result.add(symb);
            }
        }
        return result;
    }

    /**
     * Takes any Type despite the parameter name; both getReaders and getWriters go through here. A
     * class with no container symbol gives an empty list.
     */
    public static List<Symbol> getSymbolsByType(RClass clazz, Type fieldWriter) {
        Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
        if (symbol == null) {
            return Collections.emptyList();
        }
        return Symbol.getSymbolsByFilter(symbol, Symbol.Filter.byType(fieldWriter), clazz);
    }

    public static boolean removeProperty(String propertyName, RClass clazz, RPropertyType type) {
        boolean removed = false;
        final ArrayList<Symbol> accessors = new ArrayList<Symbol>();
        accessors.addAll(getReaders(clazz));
        accessors.addAll(getWriters(clazz));

        List<RCall> accessorDeclarationCalls = new ArrayList<RCall>();
        for (Symbol symbol : accessors) {
            // Writer symbols are named with a trailing "=", which getPropertyName strips, so
            // "name=" matches the property "name".
            if (propertyName.equals(getPropertyName(symbol))) {
                if (isPropertyOfType(symbol, type)) {
                    // One declaration can be reached twice, through its reader and its writer
                    // symbols, so it is collected once.
                    RCall call = getAccessorDeclarationCall(symbol);
                    if (!accessorDeclarationCalls.contains(call)) {
                        accessorDeclarationCalls.add(call);
                    }
                }
            }
        }
        if (!accessorDeclarationCalls.isEmpty()) {
            removed = true;
            for (RCall accessorDeclarationCall : accessorDeclarationCalls) {
                List<String> params = new ArrayList<String>();
                for (RPsiElement arg : accessorDeclarationCall.getCallArguments().getElements()) {
                    // An argument is dropped only if its trimmed text is exactly ":" plus the
                    // name, so a string-literal argument such as 'name' stays. Kept arguments keep
                    // their original text. For example, removing "a" from a call with ":a, :b"
                    // leaves [":b"].
                    if (!arg.getText().trim().equals(":" + propertyName)) {
                        params.add(arg.getText());
                    }
                }
                if (params.isEmpty()) {
                    // With no other arguments left, the whole call is deleted instead of being
                    // rewritten with an empty argument list.
                    accessorDeclarationCall.delete();
                } else {
                    String text = accessorDeclarationCall.getCommand() + " " + StringUtil.join(params, ", ");
                    // The replacement is the call's command followed by the remaining arguments
                    // joined with ", ", parsed with the class as context.
                    RExpression newCall = RubyElementFactory.createExpressionFromText(clazz, text);
                    accessorDeclarationCall.replace(newCall);
                }
            }
        }
        // True when any declaration call matched, whether it was rewritten or deleted.
        return removed;
    }

    @Nullable
    public static String getPropertyName(@NotNull Symbol symbol) {
        String name = symbol.getName();
        // "name=" gives "name", names without a trailing "=" are unchanged, and null passes
        // through.
        return name != null && name.endsWith("=") ? name.substring(0, name.length() - 1) : name;
    }

    @Nullable
    private static RCall getAccessorDeclarationCall(@NotNull Symbol symbol) {
        // Searches strictly above the symbol's element, so the element itself is not returned even
        // if it is an RCall. Null when no RCall encloses it.
        return PsiTreeUtil.getParentOfType(symbol.getPsiElement(), RCall.class);
    }
}
