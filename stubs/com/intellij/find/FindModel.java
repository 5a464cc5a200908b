// Stand-in for the host platform's com.intellij.find.FindModel.
package com.intellij.find;

/** What to search for and how: the string, case, whole words, regular expression. */
public class FindModel implements Cloneable {
  private String myStringToFind = "";
  private boolean myCaseSensitive;
  private boolean myWholeWordsOnly;
  private boolean myRegularExpressions;
  private boolean myForward = true;

  public String getStringToFind() {
    return myStringToFind;
  }

  /**
   * Setters here only store the value; the platform's model also notifies its observers when a
   * setting changes.
   */
  public void setStringToFind(String stringToFind) {
    myStringToFind = stringToFind;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public void setCaseSensitive(boolean caseSensitive) {
    myCaseSensitive = caseSensitive;
  }

  public boolean isWholeWordsOnly() {
    return myWholeWordsOnly;
  }

  public void setWholeWordsOnly(boolean wholeWordsOnly) {
    myWholeWordsOnly = wholeWordsOnly;
  }

  public boolean isRegularExpressions() {
    return myRegularExpressions;
  }

  public void setRegularExpressions(boolean regularExpressions) {
    myRegularExpressions = regularExpressions;
  }

  public boolean isForward() {
    return myForward;
  }

  public void setForward(boolean forward) {
    myForward = forward;
  }

  @Override
  public FindModel clone() {
    try {
      return (FindModel)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
