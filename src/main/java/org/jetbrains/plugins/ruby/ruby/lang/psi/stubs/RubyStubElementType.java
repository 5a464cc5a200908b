package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Base element type of the Ruby constructs that are kept in stubs. The node's PSI comes from
 * {@link #createElement(ASTNode)}, the stub-backed PSI from {@link #createPsi(StubElement)}.
 *
 * @param <S> stub class
 * @param <P> PSI class
 */
public abstract class RubyStubElementType<S extends StubElement, P extends PsiElement> extends IStubElementType<S, P> {
  public RubyStubElementType(@NotNull @NonNls final String debugName) {
    // Every stub type in this hierarchy belongs to RubyLanguage.
    super(debugName, RubyLanguage.INSTANCE);
  }

  /**
   * Creates the PSI element for a parsed node of this type.
   */
  public abstract PsiElement createElement(final ASTNode node);

  @NotNull
  @Override
  public String getExternalId() {
    // Stored stubs are keyed by this id: "ruby." plus toString(), which for an element type is its
    // debug name. Renaming a debug name therefore changes the stored id.
    return "ruby." + this;
  }
}
