/*
 * Models the body of a Ruby construct as a lazily parsed tree element. It is created from a raw
 * text buffer tagged as a body statement, and its children are built only when first needed.
 * Accessors pick out the main compound statement, the rescue clauses, and the optional ensure and
 * else clauses from the direct children. Its name and presentable text are its whole source text,
 * and its language level comes from the nearest enclosing top-level container. Replacement takes
 * one of two paths depending on the parent's implementation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RBodyStatementImpl extends LazyParseablePsiElement implements RBodyStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT {
  public RBodyStatementImpl(CharSequence buffer) {
    // The buffer holds the unparsed source of the body, and the BODY_STATEMENT element type tags
    // it so it can be expanded on demand.
    super(RubyElementTypes.BODY_STATEMENT, buffer);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBodyStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RCompoundStatement getCompoundStatement() {
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @NotNull
  public Collection<RRescueBlock> getRescueBlocks() {
    // Unlike the single-child lookups around it, this collects the matching rescue children into a
    // collection, since one body can carry several rescue clauses.
    return RubyPsiUtil.getChildrenByFilter(this, RRescueBlock.class);
  }

  @Nullable
  public REnsureBlock getEnsureBlock() {
    return PsiTreeUtil.getChildOfType(this, REnsureBlock.class);
  }

  @Nullable
  public RElseBlock getElseBlock() {
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @NotNull
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @NotNull
  public String getName() {
    // The name is the full text of the body, so for a long body it is as long as the source it
    // covers.
    return getText();
  }

  public String toString() {
    return getNode().getElementType().toString();
  }

  public PsiElement replace(@NotNull PsiElement element) {
    // When the parent is a delegate element, the standard replacement is used. Otherwise the
    // helper swaps this element out in its parent, and the argument itself is returned.
    if (getParent() instanceof ASTDelegatePsiElement) {
      return super.replace(element);
    }
    else {
      RubyPsiUtilBase.replaceInParent(this, element);
      return element;
    }
  }

  @Override
  public ItemPresentation getPresentation() {
    // A new presentation is built on each call and forwards to this element, so its text follows
    // the current source. It gives no location string and ignores the open flag when choosing the
    // icon.
    return new ItemPresentation() {
      public String getPresentableText() {
        return RBodyStatementImpl.this.getPresentableText();
      }

      public String getLocationString() {
        return null;
      }

      public Icon getIcon(boolean open) {
        return RBodyStatementImpl.this.getIcon(1);
      }
    };
  }

  protected String getPresentableText() {
    return getName();
  }

  public RContainer getParentContainer() {
    // Returns the nearest ancestor container, or null when the body sits outside any container.
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  @Nullable
  public LanguageLevel getLanguageLevel() {
    // Climbs the ancestors to the nearest top-level container and uses the default level when
    // there is none.
    RTopLevelContainer top = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
    return top != null ? top.getLanguageLevel() : LanguageLevel.DEFAULT;
  }

  @Nullable
  @Override
  public PsiReference getReferenceEx(boolean strict) {
    // The strict flag is not consulted, so both modes give the ordinary reference.
    return getReference();
  }
}
