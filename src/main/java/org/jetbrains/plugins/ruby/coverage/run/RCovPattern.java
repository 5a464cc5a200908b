/*
 * Holds one coverage pattern: a regexps string and whether it includes or excludes. Equality
 * covers both fields, and the pattern is saved with JDOM as a child PATTERN element that has
 * REGEXPS and INCLUDED attributes.
 */
package org.jetbrains.plugins.ruby.coverage.run;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class RCovPattern {
  private final static String PATTERN_ELEMENT_NAME = "PATTERN";
  private final static String REGEXPS_ATTRIBUTE_NAME = "REGEXPS";
  private final static String INCLUDED_ATTRIBUTE_NAME = "INCLUDED";

  private String myRegexps;
  private boolean myIsIncluded;

  public RCovPattern(@NotNull String regexps, boolean isIncluded) {
    myRegexps = regexps;
    myIsIncluded = isIncluded;
  }

  /**
   * This is the blank pattern the add dialog starts from: empty regexps, excluding.
   */
  public RCovPattern() {
    this("", false);
  }

  public String getRegexps() {
    return myRegexps;
  }

  public void setRegexps(@NotNull String regexps) {
    myRegexps = regexps;
  }

  public boolean isIncluded() {
    return myIsIncluded;
  }

  public void setIsIncluded(boolean isIncluded) {
    myIsIncluded = isIncluded;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RCovPattern)) return false;

    RCovPattern that = (RCovPattern) o;

    // Patterns with the same regexps but opposite kinds are not equal.
    if (myIsIncluded != that.myIsIncluded) return false;
    if (myRegexps != null ? !myRegexps.equals(that.myRegexps) : that.myRegexps != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myRegexps != null ? myRegexps.hashCode() : 0;
    result = 31 * result + (myIsIncluded ? 1 : 0);
    return result;
  }

  public void readExternal(Element e) {
    // Expects the PATTERN child that writeExternal adds under the given element.
    final Element patternElem = e.getChild(PATTERN_ELEMENT_NAME);
    setRegexps(patternElem.getAttributeValue(REGEXPS_ATTRIBUTE_NAME));
    // Boolean.valueOf yields false for a missing attribute or any text other than "true", so such
    // a pattern reads back as excluding.
    setIsIncluded(Boolean.valueOf(patternElem.getAttributeValue(INCLUDED_ATTRIBUTE_NAME)));
  }

  public void writeExternal(Element element) {
    final Element patternElem = new Element(PATTERN_ELEMENT_NAME);
    patternElem.setAttribute(REGEXPS_ATTRIBUTE_NAME, myRegexps);
    patternElem.setAttribute(INCLUDED_ATTRIBUTE_NAME, String.valueOf(myIsIncluded));
    // Appends a new child on each call, so writing twice to one element leaves two PATTERN
    // children.
    element.addContent(patternElem);
  }
}
