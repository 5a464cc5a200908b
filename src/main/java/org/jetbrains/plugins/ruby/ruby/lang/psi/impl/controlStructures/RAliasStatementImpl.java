/*
 * PSI element for an alias statement, built either from a parsed AST node or from an RAliasStub.
 * The PSI getters take the first and second RPsiElement children as the new and old names. The
 * string getters prefer the names stored in the stub and fall back to the children's text only
 * when no green stub is attached; in that case a symbol's leading colon is removed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * alias new_name old_name (names as method names, symbols or global variables); the names are
 * kept in the stub.
 */
public class RAliasStatementImpl extends RStubBasedPsiElementBase<RAliasStub> implements RAliasStatement {
  public RAliasStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RAliasStatementImpl(@NotNull final RAliasStub stub) {
    // This constructor lets the element exist from stub data alone, which is why the name strings
    // are read from the stub first.
    super(stub, RubyStubElementTypes.ALIAS_STATEMENT);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRAliasStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getPsiNewName() {
    return getNameElement(0);
  }

  @Override
  @Nullable
  public RPsiElement getPsiOldName() {
    return getNameElement(1);
  }

  @Nullable
  private RPsiElement getNameElement(final int index) {
    final List<RPsiElement> names = PsiTreeUtil.getChildrenOfTypeAsList(this, RPsiElement.class);
    // A missing name gives null rather than an index error. Example: with a single name child,
    // index 1 returns null.
    return index < names.size() ? names.get(index) : null;
  }

  @Override
  @NotNull
  public String getNewName() {
    final RAliasStub stub = getGreenStub();
    // With a stub attached the name comes without touching the children; otherwise it is
    // recomputed from the child's text on each call.
    return stub != null ? stub.getNewName() : getNameText(getPsiNewName());
  }

  @Override
  @NotNull
  public String getOldName() {
    final RAliasStub stub = getGreenStub();
    return stub != null ? stub.getOldName() : getNameText(getPsiOldName());
  }

  /**
   * The name as a method name: a symbol's text without its colon.
   */
  @NotNull
  private static String getNameText(@Nullable final RPsiElement name) {
    if (name == null) {
      // An absent name becomes the empty string, so the @NotNull getters still return a value.
      return "";
    }
    final String text = name.getText();
    // Example: the symbol ":foo" gives "foo", while an identifier or a global such as "$x" is
    // returned unchanged.
    return name instanceof RSymbol && text.startsWith(":") ? text.substring(1) : text;
  }
}
