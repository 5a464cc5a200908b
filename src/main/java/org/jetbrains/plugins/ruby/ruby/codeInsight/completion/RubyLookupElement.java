/*
 * A single code-completion entry that stores the text to insert, optional tail and type text, a
 * bold flag, two icons and an insert handler. renderElement copies those values into the IDE's
 * presentation through the getters, and handleInsert passes the insertion context to the stored
 * handler together with this element. Equality and hashing use only the lookup string, type text
 * and tail text. Ordering compares lookup strings against any LookupElement.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.BasicInsertHandler;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RubyLookupElement extends LookupElement implements Comparable<LookupElement> {
  @NotNull
  protected final String myLookupString;
  @Nullable
  protected final String myTypeText;
  protected final boolean isBold;
  @Nullable
  protected final Icon myIcon;
  @Nullable
  protected final String myTailText;
  @NotNull
  protected final InsertHandler<RubyLookupElement> myHandler;
  @Nullable
  private final Icon myTypeIcon;

  public RubyLookupElement(@NotNull final String lookupString, @Nullable final String tailText, @Nullable final String typeText,
                           final boolean isBold,
                           @Nullable final Icon icon,
                           @Nullable final Icon typeIcon,
                           @NotNull final InsertHandler<RubyLookupElement> handler) {
    super();
    myLookupString = lookupString;
    myTailText = tailText;
    myTypeText = typeText;
    this.isBold = isBold;
    myIcon = icon;
    myTypeIcon = typeIcon;
    myHandler = handler;
  }

  /**
   * Uses a BasicInsertHandler, so items built with this constructor get the IDE's default
   * insertion behaviour.
   */
  public RubyLookupElement(@NotNull final String lookupString, @Nullable final String tailText, @Nullable final String typeText,
                           final boolean isBold,
                           @Nullable final Icon icon,
                           @Nullable final Icon typeIcon) {
    this(lookupString, tailText, typeText, isBold, icon, typeIcon, new BasicInsertHandler<RubyLookupElement>());
  }

  @NotNull
  public String getLookupString() {
    return myLookupString;
  }

  // Empty texts are reported as null
  @Nullable
  public String getTailText() {
    return !StringUtil.isEmpty(myTailText) ? myTailText : null;
  }

  @Nullable
  public String getTypeText() {
    // Follows the same empty-to-null rule as the tail text, so an empty type text shows no type
    // label.
    return !StringUtil.isEmpty(myTypeText) ? myTypeText : null;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  @Nullable
  public Icon getTypeIcon() {
    return myTypeIcon;
  }

  @Override
  public void handleInsert(@NotNull final InsertionContext context) {
    myHandler.handleInsert(context, this);
  }

  /**
   * Goes through the getters rather than the fields, so an empty tail or type text reaches the
   * presentation as null.
   */
  public void renderElement(final LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
    presentation.setItemTextBold(isBold);
    presentation.setTailText(getTailText());
    presentation.setTypeText(getTypeText(), getTypeIcon());
    presentation.setIcon(getIcon());
  }

  /**
   * Compares only lookup strings, so "bar" sorts before "foo". Two elements with the same lookup
   * string but different type text compare as 0 while equals still reports them different.
   */
  public int compareTo(final LookupElement o) {
    return myLookupString.compareTo(o.getLookupString());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Comparing exact classes means a RubyPsiLookupElement is never equal to a plain
    // RubyLookupElement with the same texts.
    if (o == null || getClass() != o.getClass()) return false;

    final RubyLookupElement that = (RubyLookupElement)o;

    // Icons, the bold flag and the handler are not compared. Raw fields are used, so a null and an
    // empty type text count as different even though getTypeText reports both as null.
    if (!myLookupString.equals(that.myLookupString)) return false;
    if (myTypeText != null ? !myTypeText.equals(that.myTypeText) : that.myTypeText != null) return false;
    if (myTailText != null ? !myTailText.equals(that.myTailText) : that.myTailText != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals checks, so equal elements get equal hashes.
    int result = myLookupString.hashCode();
    result = 31 * result + (myTypeText != null ? myTypeText.hashCode() : 0);
    result = 31 * result + (myTailText != null ? myTailText.hashCode() : 0);
    return result;
  }
}
