/*
 * A PSI-backed symbol for an alias that stores, beside the name, type and parent, the old name it
 * aliases. Equality and hash code extend the superclass's with that old name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public class AliasSymbol extends PsiElementSymbol<PsiElement> {
  /**
   * Aliased name. May be null, and two null old names compare as equal.
   */
  private final String myOldName;

  public AliasSymbol(PsiElement psiElement, @NotNull String name, @Nullable String oldName, @NotNull Type type, @Nullable Symbol parent) {
    super(psiElement, name, type, parent);
    myOldName = oldName;
  }

  public String getOldName() {
    return myOldName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    AliasSymbol that = (AliasSymbol) o;

    // Null-aware comparison: both null counts as a match, and one null against a non-null does
    // not.
    if (myOldName != null ? !myOldName.equals(that.myOldName) : that.myOldName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (myOldName != null ? myOldName.hashCode() : 0);
    return result;
  }
}
