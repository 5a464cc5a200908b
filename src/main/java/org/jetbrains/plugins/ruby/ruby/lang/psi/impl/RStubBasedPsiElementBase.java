/*
 * Gives Ruby PSI elements that can be backed either by a stub or by an AST node a common base for
 * finding their parent container, showing themselves in navigation, printing and finding their
 * language level. The presentation object asks the element for text, location and icon on every
 * call, so subclasses change what is shown by overriding getPresentableText or getIcon. The
 * language level comes from the containing Ruby file when there is one, then from the nearest
 * enclosing top-level container, and otherwise falls back to the default level.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RStubBasedPsiElementBase<Stub extends StubElement> extends StubBasedPsiElementBase<Stub>
        implements RPsiElement, StubBasedPsiElement<Stub> {
    public RStubBasedPsiElementBase(Stub stub, IStubElementType nodeType) {
        super(stub, nodeType);
    }

    public RStubBasedPsiElementBase(ASTNode node) {
        super(node);
    }

    public RContainer getParentContainer() {
        // Uses the stub tree when the element has a stub, so the AST need not be loaded; the
        // result is null when no RContainer encloses the element.
        return getStubOrPsiParentOfType(RContainer.class);
    }

    @Override
    public ItemPresentation getPresentation() {
        // The anonymous presentation keeps no copies of its values and reads them from this
        // element on each call, so it follows later changes to name or location.
        return new ItemPresentation() {
            public String getPresentableText() {
                return RStubBasedPsiElementBase.this.getPresentableText();
            }

            public String getLocationString() {
                return RContainerPresentationUtil.getLocation(RStubBasedPsiElementBase.this);
            }

            public Icon getIcon(boolean unused) {
                // The flag passed in is ignored, and the icon is always requested with the
                // visibility flag.
                return RStubBasedPsiElementBase.this.getIcon(Iconable.ICON_FLAG_VISIBILITY);
            }
        };
    }

    protected String getPresentableText() {
        // Defaults to the element name, which is then used as the presentation text.
        return getName();
    }

    public String toString() {
        return getElementType().toString();
    }

    @Override
    @Nullable
    public LanguageLevel getLanguageLevel() {
        final PsiFile file = getContainingFile();
        if (file instanceof RFile) {
            return ((RFile) file).getLanguageLevel();
        }
        // Not inside a Ruby file: fall back to the enclosing top-level container
        final RTopLevelContainer topLevel = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
        // Reached for an element that is neither in an RFile nor under any RTopLevelContainer, in
        // which case the default level is used.
        if (topLevel == null) {
            return LanguageLevel.DEFAULT;
        }
        return topLevel.getLanguageLevel();
    }

    public PsiReference getReferenceEx(boolean ignoreParamDefs) {
        // The ignoreParamDefs flag is not consulted here, so the base version returns the same
        // reference as getReference.
        return getReference();
    }
}
