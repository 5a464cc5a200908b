/*
 * Concrete PSI element for a Ruby class declaration, created either from a parsed node or from a
 * stub. It supplies the name and the superclass path that the base class uses for resolution. The
 * superclass FQN is read from the stub when one is loaded and from the tree otherwise. Navigation
 * offset, renaming and presentation all go through the class-name child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.ClassModuleCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RClassPresentationUtil;

public class RClassImpl extends RClassBase<RClassStub> implements StubBasedPsiElement<RClassStub> {

    public RClassImpl(final ASTNode node) {
        super(node);
    }

    public RClassImpl(final RClassStub stub) {
        super(stub, RubyStubElementTypes.CLASS);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get the class-specific callback; other visitors fall back to generic
        // element handling.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRClass(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    @Nullable
    public FQN getSuperClassFQN() {
        // The stub stores the superclass path at indexing time, so reading it avoids parsing.
        RClassStub stub = getGreenStub();
        if (stub != null) {
            return stub.getSuperClass();
        } else {
            RSuperClass superClass = getPsiSuperClass();
            if (superClass == null) return null;
            // Only the first Ruby element inside the superclass clause is examined.
            RPsiElement element = RubyPsiUtil.getChildByFilter(superClass, RPsiElement.class, 0);
            if (element instanceof RPossibleCall) {
                RPossibleCall possibleCall = (RPossibleCall)element;
                // When the superclass expression is a call whose type computes a class or module
                // FQN, that FQN is used; anything else falls back to the plain name path of the
                // clause.
                if (possibleCall.getCallType() instanceof ClassModuleCallType) {
                    return ((ClassModuleCallType)possibleCall.getCallType()).getClassModuleFQN(possibleCall);
                }
            }
            return RNameUtilCore.getPath(superClass);
        }
    }

    @Override
    @Nullable
    public RName getClassName() {
        return PsiTreeUtil.getChildOfType(this, RName.class);
    }

    /**
     * Exposes the node's own start offset, since getTextOffset below is overridden to point at the
     * name.
     */
    public int getOriginalTextOffset() {
        return super.getTextOffset();
    }

    @Override
    public int getTextOffset() {
        RName name = getClassName();
        // Navigation and caret placement land on the class name when present, and on the start of
        // the declaration otherwise.
        return name != null ? name.getTextOffset() : getOriginalTextOffset();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
        // Renaming without a name child is a silent no-op; this element is returned either way.
        RName className = getClassName();
        if (className != null) {
            className.setName(name);
        }
        return this;
    }

    @Override
    public RPsiElement getNameElement() {
        return getClassName();
    }

    @Override
    public ItemPresentation getPresentation() {
        return RClassPresentationUtil.getPresentation(this);
    }

    @Override
    public Icon getIcon(int flags) {
        return RClassPresentationUtil.getIcon(this, flags);
    }
}
