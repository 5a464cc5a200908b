/*
 * PSI element for one method or block parameter, read from its children. The name comes from the
 * RIdentifier child and the default value from the first Ruby element after it. The kind here is
 * SIMPLE, and RArgumentDestructingImpl also extends this class. getValueText and getName both
 * build on getIdentifier.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A plain parameter (a); the kinds with a sigil or a default value extend it.
 */
public class RArgumentImpl extends RPsiElementBaseImpl implements RArgument {
  public RArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRArgument; any other visitor goes through the base element's
    // accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArgument(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RIdentifier getIdentifier() {
    // The first direct RIdentifier child holds the name; for a parameter made of sigils only it
    // can be null.
    return PsiTreeUtil.getChildOfType(this, RIdentifier.class);
  }

  /**
   * The default value (after = or :); null without one.
   */
  @Override
  @Nullable
  public RPsiElement getValue() {
    final RIdentifier identifier = getIdentifier();
    // The candidate value is the first RPsiElement sibling after the identifier; with no
    // identifier there is no value.
    final RPsiElement value = identifier != null ? PsiTreeUtil.getNextSiblingOfType(identifier, RPsiElement.class) : null;
    // Because && binds tighter than ||, an RNamedArgumentImpl returns the candidate as it is,
    // possibly null. Any other parameter needs both a candidate and an `=` token among its child
    // nodes, so `a = 1` gives 1 and a plain `a` gives null.
    return value != null && getNode().findChildByType(RubyTokenTypes.tASSGN) != null || this instanceof RNamedArgumentImpl ? value : null;
  }

  @Override
  @Nullable
  public String getValueText() {
    final RPsiElement value = getValue();
    // The value's source text is returned exactly as written, for example `{}` or `1 + 2`.
    return value != null ? value.getText() : null;
  }

  @Override
  @NotNull
  public String getName() {
    final RIdentifier identifier = getIdentifier();
    // A missing identifier gives an empty name instead of null, as @NotNull requires.
    return identifier != null ? identifier.getName() : "";
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // Plain parameters report SIMPLE, so they count as required in getArgumentInfos(false).
    return ArgumentInfo.Type.SIMPLE;
  }
}
