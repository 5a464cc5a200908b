/*
 * PSI node shared by array-style patterns, giving both the optional class constant written before
 * the pattern and its element list. getPatternClass looks only at the first child.
 * getPatternClassType builds on it and returns that constant's type when one is present. Otherwise
 * it falls back to a type resolved by fully qualified name in the current project.
 * getPatternElements flattens the children with the shared list helper.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RArrayPatternBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RArrayPatternBaseImpl
        extends RPsiElementBaseImpl
        implements RArrayPatternBase {

    /**
     * BasicObject is the root of Ruby's class hierarchy, so the fallback type places no constraint
     * on the matched value.
     */
    private static final String BASIC_OBJECT = "BasicObject";

    public RArrayPatternBaseImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Nullable
    @Override
    public RConstant getPatternClass() {
        // Only the first child is checked; a constant appearing anywhere else in the pattern is
        // not treated as the pattern class.
        return ObjectUtils.tryCast(getFirstChild(), RConstant.class);
    }

    @NotNull
    @Override
    public RType getPatternClassType() {
        RConstant mayBePatternClass = getPatternClass();
        if (mayBePatternClass != null) {
            return mayBePatternClass.getType();
        }
        // Reached when the first child is not a constant, so callers always get a non-null type
        // and need no null check.
        return RTypeFactory.createTypeByFQN(getProject(), BASIC_OBJECT);
    }

    @Override
    @NotNull
    public List<RPsiElement> getPatternElements() {
        // The class constant, if present, is also a child, so the helper decides whether it
        // appears among the returned elements.
        return RListOfExpressionsImpl.getCompositeRChildren(getChildren());
    }
}
