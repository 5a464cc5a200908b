/*
 * Represents a Ruby global variable in the PSI tree, built either from a parsed AST node or from
 * an index stub, with a global-variable Type fixed at construction. The name comes from the stub
 * when one exists and otherwise from the source text without its "$". Renaming checks the new name
 * before the change is made. Type inference and holder lookup go through shared Ruby PSI
 * utilities, and the reference is cached for each element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RGlobalVariableReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RGlobalVariablePresentationUtil;

public class RGlobalVariableImpl extends RVariableBase<RGlobalVariableStub> implements RGlobalVariable, RExpression, StubBasedPsiElement<RGlobalVariableStub> {
    private final Type myType;
    /**
     * Lazily filled by getHolder and null until its first call.
     */
    private RGlobalVarHolder myHolder;

    public RGlobalVariableImpl(ASTNode node, Type type) {
        super(node);
        myType = type;
    }

    public RGlobalVariableImpl(RGlobalVariableStub stub, Type type) {
        // The GLOBAL element type lets stub-backed instances answer queries without parsing the
        // file.
        super(stub, RubyStubElementTypes.GLOBAL);
        myType = type;
    }

    @Override
    public Type getGlobalVariableType() {
        return myType;
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Ruby visitors get the specific callback and any other visitor gets the generic handling.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRGlobalVariable(this);
        } else {
            super.accept(visitor);
        }
    }

    @NotNull
    public RGlobalVarHolder getHolder() {
        // The nearest enclosing holder is found once and reused, so a variable with no holder
        // ancestor breaks the assertion when assertions are enabled.
        if (myHolder == null) {
            myHolder = PsiTreeUtil.getParentOfType(this, RGlobalVarHolder.class);
        }
        assert myHolder != null;
        return myHolder;
    }

    public Icon getIcon(int flags) {
        // Only declarations get an icon and usages return null.
        if (RubyPsiUtil.isDeclaration(this)) {
            return RGlobalVariablePresentationUtil.getIcon();
        } else {
            return null;
        }
    }

    public String getName() {
        // The stub path avoids reading source text, and it relies on the stub being a NamedStub.
        NamedStub stub = (NamedStub) getStub();
        if (stub != null) return stub.getName();
        // the name is the source text without the leading "$"
        String name = getText();
        // For example, "$foo" becomes "foo", and text without a leading "$" is returned unchanged.
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        return name;
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        // Names that fail the isCID check are rejected before any change; the bare name and the
        // "$" prefix are passed separately.
        if (!TextUtil.isCID(name)) {
            throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", name));
        }
        return RubyPsiUtil.setElementName(this, name, "$");
    }

    @NotNull
    public RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @Override
    public PsiReference getReference() {
        // The result is cached with this element as its dependency, so it is recomputed after the
        // element changes.
        return CachedValuesManager.getCachedValue(this,
                () -> CachedValueProvider.Result.create(getReferenceInner(), this));
    }

    private PsiReference getReferenceInner() {
        RPsiElement context = RubyPsiUtil.getRealContext(this);
        // With no real context there is nothing to resolve against, so no reference is returned.
        return (context != null) ? new RGlobalVariableReference(this, context) : null;
    }
}
