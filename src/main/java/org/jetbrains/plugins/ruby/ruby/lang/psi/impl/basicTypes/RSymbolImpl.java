/*
 * PSI element for a Ruby symbol literal, whose last child holds the symbol's body, either as a
 * plain token or as a quoted string element. Name, value, name identifier and text offset all
 * derive from that last child, and renaming swaps or edits only that child. getReference caches
 * getReferenceEx(false) on this element. That method returns no reference in locale files, for
 * alias old names and for arguments of visibility or translate calls. Otherwise it prefers a
 * parameter-definition reference and falls back to an RSymbolReference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSymbolImpl extends RPsiElementBaseImpl implements RSymbol {

    public RSymbolImpl(final ASTNode node) {
        super(node);
    }

    @NotNull
    public PsiElement getContent() {
        // The content is the last child; getName and setName treat it either as a string element
        // for quoted symbols or as a plain token.
        return getLastChild();
    }

    @NotNull
    public String getValue() {
        // notNullize turns a null element text into an empty string, so the value is never null.
        return StringUtil.notNullize(RubyPsiUtil.getElementText(getContent()));
    }

    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby visitors get the symbol-specific callback; any other visitor falls back to the
        // generic PSI dispatch.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRSymbol(this);
        } else {
            super.accept(visitor);
        }
    }

    public PsiReference getReference() {
        // The cached reference depends only on this element, so it is recomputed when the element
        // changes; callers that must skip parameter-definition references call
        // getReferenceEx(true) directly.
        return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceEx(false), new Object[] {this}));
    }
    
    @Override
    @Nullable
    public PsiReference getReferenceEx(boolean ignoreParamDefs) {
        // Locale file
        if (I18nProvider.isLocaleFile(getContainingFile())) {
            return null;
        }

        // in aliases
        if (RAliasStatementNavigator.getAliasByOldName(this) != null) {
            return null;
        }

        // in visibility directives and translate calls
        final RCall parentCall = RCallNavigator.getByRArgument(this);
        // Symbols passed as arguments to visibility calls or I18n translate calls get no
        // reference.
        if (RubyPsiUtil.isCallOfType(parentCall,
                type -> type instanceof RubyVisibilityCallType || type instanceof I18nTranslateCallType)) {
            return null;
        }
        
        // Unless told to skip them, a parameter-definition match takes precedence over the plain
        // symbol reference.
        if (!ignoreParamDefs) {
            final ParamDefReference ref = ParamDefMatcher.createParamDefReference(this, null);
            if (ref != null) {
                return ref;
            }
        }
        
        // An RSymbolReference is created only when the platform maps the name identifier to a
        // symbol element; otherwise there is no reference.
        if (!(TargetElementUtil.getInstance().getNamedElement(getNameIdentifier(), 0) instanceof RSymbol)) {
            return null;
        }
        
        return new RSymbolReference(this);
    }

    /**
     * @param newName new name to use
     * @return this element
     * @throws com.intellij.util.IncorrectOperationException
     *          if the modification is not supported or not possible for some reason
     */
    public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
        // Quoted content is renamed in place by the string element. Otherwise a scratch symbol is
        // built from newName and its content node replaces the old one under this node, so this
        // element itself survives and is returned.
        final PsiElement oldElement = getContent();

        if (oldElement instanceof RBaseStringImpl) {
            ((RBaseStringImpl) oldElement).setName(newName);
        } else {
            final ASTNode oldContentNode = oldElement.getNode();
            final RSymbol newAssoc = RubyElementFactory.createSymbol(this, newName);
            final PsiElement newElementContent = newAssoc.getContent();
            final ASTNode newContentNodeCopy = newElementContent.getNode();
            getNode().replaceChild(oldContentNode, newContentNodeCopy);
        }

        return this;
    }

    @NotNull
    public String getName() {
        // For quoted symbols
        final PsiElement content = getContent();
        // Quoted symbols return the string element's own content, while plain symbols return the
        // raw token text.
        if (content instanceof RBaseStringImpl) {
            return ((RBaseStringImpl) content).getContent();
        }

        // Ruby symbols
        return content.getText();
    }

    @NotNull
    @Override
    public RType getType() {
        // The type comes from the shared inference cache and is computed on first request.
        final RType type = TypeInferenceContext.getCachedOrComputeType(this);

        return type;
    }

    @NotNull
    public PsiElement getNameIdentifier() {
        @NotNull PsiElement content = getContent();
        return content;
    }

    public int getTextOffset() {
        // The offset points at the name rather than at the start of the symbol.
        return getNameIdentifier().getTextOffset();
    }
}
