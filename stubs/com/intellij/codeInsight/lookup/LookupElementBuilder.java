// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElementBuilder.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** An immutable lookup item; each with... call returns a changed copy. */
public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private final Set<String> myAllLookupStrings;
  private final InsertHandler<LookupElement> myInsertHandler;
  private final String myPresentableText;
  private final String myTailText;
  private final String myTypeText;
  private final Icon myIcon;
  private final boolean myBold;
  private final boolean myStrikeout;
  private final boolean myCaseSensitive;

  private LookupElementBuilder(String lookupString, Object object, Set<String> all, InsertHandler<LookupElement> handler,
                               String presentableText, String tailText, String typeText, Icon icon, boolean bold,
                               boolean strikeout, boolean caseSensitive) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = all;
    myInsertHandler = handler;
    myPresentableText = presentableText;
    myTailText = tailText;
    myTypeText = typeText;
    myIcon = icon;
    myBold = bold;
    myStrikeout = strikeout;
    myCaseSensitive = caseSensitive;
  }

  public static LookupElementBuilder create(String lookupString) {
    return create(lookupString, lookupString);
  }

  public static LookupElementBuilder create(Object object, String lookupString) {
    return new LookupElementBuilder(lookupString, object, Collections.singleton(lookupString), null, lookupString, null, null,
                                    null, false, false, true);
  }

  private LookupElementBuilder copy(Set<String> all, InsertHandler<LookupElement> handler, String presentable, String tail,
                                    String type, Icon icon, boolean bold, boolean strikeout, boolean caseSensitive) {
    return new LookupElementBuilder(myLookupString, myObject, all, handler, presentable, tail, type, icon, bold, strikeout,
                                    caseSensitive);
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElementBuilder> handler) {
    return copy(myAllLookupStrings, (InsertHandler<LookupElement>)handler, myPresentableText, myTailText, myTypeText, myIcon,
                myBold, myStrikeout, myCaseSensitive);
  }

  public LookupElementBuilder withIcon(Icon icon) {
    return copy(myAllLookupStrings, myInsertHandler, myPresentableText, myTailText, myTypeText, icon, myBold, myStrikeout,
                myCaseSensitive);
  }

  public LookupElementBuilder withTailText(String text) {
    return copy(myAllLookupStrings, myInsertHandler, myPresentableText, text, myTypeText, myIcon, myBold, myStrikeout,
                myCaseSensitive);
  }

  /**
   * The grayed flag is ignored, so the tail never shows grayed; the platform's builder keeps this
   * flag and renders the tail grayed when it is set.
   */
  public LookupElementBuilder withTailText(String text, boolean grayed) {
    return withTailText(text);
  }

  public LookupElementBuilder bold() {
    return withBoldness(true);
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    return copy(myAllLookupStrings, myInsertHandler, myPresentableText, myTailText, myTypeText, myIcon, bold, myStrikeout,
                myCaseSensitive);
  }

  public LookupElementBuilder strikeout() {
    return copy(myAllLookupStrings, myInsertHandler, myPresentableText, myTailText, myTypeText, myIcon, myBold, true,
                myCaseSensitive);
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return Collections.unmodifiableSet(myAllLookupStrings);
  }

  @Override
  public Object getObject() {
    return myObject;
  }

  @Override
  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(myPresentableText);
    // The tail is set without a grayed flag, unlike the platform's builder, which passes on the
    // grayed flag kept by withTailText.
    presentation.setTailText(myTailText);
    presentation.setTypeText(myTypeText);
    presentation.setIcon(myIcon);
    presentation.setItemTextBold(myBold);
    presentation.setStrikeout(myStrikeout);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LookupElementBuilder && myLookupString.equals(((LookupElementBuilder)o).myLookupString)
           && java.util.Objects.equals(myObject, ((LookupElementBuilder)o).myObject);
  }

  @Override
  public int hashCode() {
    return myLookupString.hashCode();
  }
}
