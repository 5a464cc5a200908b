/*
 * Provides the extension point for generating overriding methods in Ruby classes. The static
 * helpers walk the registered generators in extension order. generate and createMember return the
 * first non-null answer, while getOverridableTypes unions every generator's supported type onto
 * the method types.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class OverriddenMethodGenerator {
    public static final ExtensionPointName<OverriddenMethodGenerator> EP_NAME =
            ExtensionPointName.create("org.jetbrains.plugins.ruby.overriddenMethodGenerator");

    public abstract Type getSupportedType();

    @Nullable
    public abstract PsiElement generateOverriddenMethod(ClassMember baseMember, @NotNull LanguageLevel rubyVersion);

    @Nullable
    public abstract ClassMember createMemberToOverride(Symbol symbol);

    /**
     * By default every chooser object is reported as not a container node; subclasses may override
     * this.
     */
    public boolean isContainerNode(MemberChooserObject temp) {
        return false;
    }

    @Nullable
    public static PsiElement generate(ClassMember baseMember, @NotNull LanguageLevel languageLevel) {
        for (final OverriddenMethodGenerator generator : EP_NAME.getExtensionList()) {
            PsiElement result = generator.generateOverriddenMethod(baseMember, languageLevel);
            // The first match wins, so generators later in the list are not consulted once one
            // returns an element.
            if (result != null) {
                return result;
            }
        }
        // Returns null when no registered generator handles this member, including when no
        // generators are registered at all.
        return null;
    }

    @Nullable
    public static ClassMember createMember(Symbol symbol) {
        for (final OverriddenMethodGenerator generator : EP_NAME.getExtensionList()) {
            ClassMember member = generator.createMemberToOverride(symbol);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    public static TypeSet getOverridableTypes() {
        // Starts from the plain method types, so with no extensions registered the result is just
        // Types.METHODS.
        TypeSet result = Types.METHODS;
        for (final OverriddenMethodGenerator generator : EP_NAME.getExtensionList()) {
            result = result.union(generator.getSupportedType());
        }
        return result;
    }
}
