/*
 * Implements the hash key node. Ruby visitors are sent to visitRAssocKey, and the node is its own
 * name identifier. Reference lookup prefers a parameter-definition reference and falls back to a
 * plain key reference. getReference caches the result of getReferenceEx(false), so the matcher
 * runs again only when the cache is rebuilt. Renaming parses a throwaway hash literal and swaps
 * this node for the key parsed from it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RAssocKeyReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssocKeyImpl extends RPsiElementBaseImpl implements RAssocKey {
	public RAssocKeyImpl(@NotNull ASTNode astNode) {
		super(astNode);
	}

	/**
	 * Ruby-aware visitors get the specific callback, and any other visitor falls back to the base
	 * handling.
	 */
	public void accept(@NotNull PsiElementVisitor visitor) {
		if (visitor instanceof RubyElementVisitor) {
			((RubyElementVisitor) visitor).visitRAssocKey(this);
		} else super.accept(visitor);
	}
  
  @Nullable
  public PsiElement getNameIdentifier() {
    // The whole key node serves as its own identifier, so its full text is the name.
    return this;
  }

  @Override
  public PsiReference getReference() {
    // The cache uses this element as its dependency, and the value is rebuilt only after that
    // dependency changes.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceEx(false), this));
  }

  @Override
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
    if (!ignoreParamDefs) {
      // Callers passing true to getReferenceEx skip this lookup and always get the plain key
      // reference.
      PsiReference paramDefRef = ParamDefMatcher.createParamDefReference(this, null);
      if (paramDefRef != null) return paramDefRef;
    }

    return new RAssocKeyReference(this);
  }
  
  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // build a dummy hash literal to obtain a key element with the new name
    RAssocList hash = (RAssocList)RubyElementFactory.createElementFromText(getProject(), "{" + name + ": 123}", getLanguageLevel());
    RPsiElement key = ((RAssoc)hash.getElements().get(0)).getKey();
    assert key != null;
    // For the name "foo" the text "{foo: 123}" is parsed, and the key of its first pair takes this
    // node's place; replace returns the inserted element, which becomes the result.
    return replace(key);
  }
}
