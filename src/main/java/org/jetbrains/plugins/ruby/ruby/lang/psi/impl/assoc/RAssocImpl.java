/*
 * Models one key/value pair in a Ruby hash. The key is the first RPsiElement child, and the value
 * is the child that RubyPsiUtil.getChildByFilter returns at index 1. getKeyText, isRuby19Assoc and
 * setName all go through getKey, so they agree on which child is the key. Renaming parses a
 * throwaway hash literal and splices its key node into this pair.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssocImpl extends RPsiElementBaseImpl implements RAssoc {

    public RAssocImpl(final ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get the typed callback; any other visitor falls back to the generic
        // element dispatch.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRAssoc(this);
        } else {
            super.accept(visitor);
        }
    }

    @Nullable
    public RPsiElement getKey() {
        return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    }

    @NotNull
    public String getKeyText() {
        RPsiElement key = getKey();
        if (key == null) {
            // A pair with no key child yields an empty string rather than null, so
            // RAssocListImpl.findValueByName can compare key texts without a null check.
            return "";
        }
        return StringUtil.notNullize(RubyPsiUtil.getElementText(key));
    }

    @Nullable
    public RPsiElement getValue() {
        return RubyPsiUtil.getChildByFilter(this, RPsiElement.class, 1);
    }

    public boolean isRuby19Assoc() {
        // True only when the key node is an RAssocKey; a pair with no key gives false.
        return getKey() instanceof RAssocKey;
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        final RPsiElement key = getKey();
        if (key == null) {
            // With no key there is nothing to replace, and the caller gets null instead of this
            // element.
            return null;
        }
        // For name "bar" the text is "{ :bar => 'foo'}". The dummy value is discarded, and only
        // the parsed key ":bar" replaces the current key, whatever form that key had.
        final RAssocList newAssocList = (RAssocList) RubyElementFactory.createElementFromText(this,
                "{ :" + name + " => 'foo'}");
        final RPsiElement newKey = ((RAssoc) newAssocList.getElements().get(0)).getKey();
        key.replace(newKey);
        return this;
    }

}
