/*
 * A completion entry tied to a PSI element, adding that element to equality and hashing. It never
 * has a type icon. Its rendering reads the fields directly, so empty tail or type texts are passed
 * to the presentation unchanged rather than as null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RubyPsiLookupElement extends RubyLookupElement {
  @NotNull
  private final PsiElement myElement;

  public RubyPsiLookupElement(@NotNull final String lookupString,
                              @Nullable final String tailText,
                              @Nullable final String typeText,
                              @NotNull final PsiElement element,
                              boolean isBold,
                              @Nullable final Icon icon,
                              @NotNull final InsertHandler<RubyLookupElement> insertHandler) {
    // Passes null for the type icon, so getTypeIcon always returns null for these items.
    super(lookupString, tailText, typeText, isBold, icon, null, insertHandler);
    myElement = element;
  }

  public RubyPsiLookupElement(@NotNull final String lookupString,
                              @Nullable final String tailText,
                              @Nullable final String typeText,
                              @NotNull final PsiElement element,
                              boolean isBold,
                              @Nullable final Icon icon) {
    super(lookupString, tailText, typeText, isBold, icon, null);
    myElement = element;
  }

  @Override
  public void renderElement(final LookupElementPresentation presentation) {
    // Uses the raw fields instead of the getters, so an empty tail or type text is shown as an
    // empty string and no type icon is set.
    presentation.setItemText(myLookupString);
    presentation.setItemTextBold(isBold);
    presentation.setTailText(myTailText);
    presentation.setTypeText(myTypeText);
    presentation.setIcon(myIcon);
  }

  @NotNull
  public PsiElement getPsiElement() {
    return myElement;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The superclass compares the lookup string, type text and tail text, and this method also
    // requires the same PSI element.
    if (!super.equals(o)) return false;

    final RubyPsiLookupElement that = (RubyPsiLookupElement)o;

    if (!myElement.equals(that.myElement)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mixes in the PSI element's hash, matching the extra check in equals.
    result = 31 * result + myElement.hashCode();
    return result;
  }
}
