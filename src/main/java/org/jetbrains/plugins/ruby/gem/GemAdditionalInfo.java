/*
 * Holds four descriptive strings for a gem (authors, email, homepage, summary) and converts them
 * to and from a JDOM element. Both create methods feed a private constructor that replaces each
 * null with the localized "not available" message. When there is nothing to read, they return the
 * shared EMPTY_INFO instead. getState returns null for that shared instance, so saving it and
 * passing the null back to create(Element) yields EMPTY_INFO again.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.util.JDOMUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class GemAdditionalInfo {
  /**
   * getState compares EMPTY_INFO by identity. Another instance built from four not-available
   * strings is therefore still written out as an element.
   */
  public static final GemAdditionalInfo EMPTY_INFO = new GemAdditionalInfo(RBundle.message(
        "gems.ui.common.not.available"), RBundle.message("gems.ui.common.not.available"),
                                          RBundle.message("gems.ui.common.not.available"),
                                          RBundle.message("gems.ui.common.not.available"));
  @NonNls public static final String ADDITIONAL_INFO = "additional_info";
  @NonNls private static final String AUTHORS = "authors";
  @NonNls private static final String EMAIL = "email";
  @NonNls private static final String HOMEPAGE = "homepage";
  @NonNls private static final String SUMMARY = "summary";
  
  private final String myAuthors;
  private final String myEmail;
  private final String myHomepage;
  private final String mySummary;

  /**
   * The parameter order is summary, homepage, email, authors, which differs from the field order.
   * Both create methods pass the values in this parameter order.
   */
  private GemAdditionalInfo(final String summary, final String homepage, final String email, final String authors) {
    mySummary = summary == null ? RBundle.message("gems.ui.common.not.available") : summary;
    myHomepage = homepage == null ? RBundle.message("gems.ui.common.not.available") : homepage;
    myEmail = email == null ? RBundle.message("gems.ui.common.not.available") : email;
    myAuthors = authors == null ? RBundle.message("gems.ui.common.not.available") : authors;
  }

  public String getAuthors() {
    return myAuthors;
  }

  public String getEmail() {
    return myEmail;
  }

  public String getHomepage() {
    return myHomepage;
  }

  public String getSummary() {
    return mySummary;
  }

  public static GemAdditionalInfo create( final @NotNull GemDataContext specs) {
    final String gemAuthors = GemsDataKeys.AUTHORS.getData(specs);
    final String gemEmail = GemsDataKeys.EMAIL.getData(specs);
    final String gemHomepage = GemsDataKeys.HOMEPAGE.getData(specs);
    final String gemSummary = GemsDataKeys.SUMMARY.getData(specs);
    // If only some keys are set, for example just SUMMARY, a new instance is built and the other
    // three fields get the not-available message.
    if (gemAuthors == null && gemEmail == null && gemHomepage == null && gemSummary == null) {
      return EMPTY_INFO;
    } else {
      return new GemAdditionalInfo(gemSummary, gemHomepage, gemEmail, gemAuthors);
    }
  }
  public static GemAdditionalInfo create(final @Nullable Element element) {
    if (element == null) {
      return EMPTY_INFO;
    } else {
      // Authors, email and homepage are read as attributes, while the summary comes from a child
      // element whose text is whitespace-normalized. This matches the layout getState writes.
      final String gemAuthors = element.getAttributeValue(AUTHORS);
      final String gemEmail = element.getAttributeValue(EMAIL);
      final String gemHomepage = element.getAttributeValue(HOMEPAGE);
      final Element summary = element.getChild(SUMMARY);
      final String gemSummary = summary != null ? summary.getTextNormalize() : null;
      return new GemAdditionalInfo(gemSummary, gemHomepage, gemEmail, gemAuthors);
    }
  }
  @Nullable
  public Element getState() {
    if (this == EMPTY_INFO) {
      return null;
    }
    final Element element = new Element(ADDITIONAL_INFO);
    if (myAuthors != null) {
      element.setAttribute(AUTHORS, JDOMUtil.legalizeText(myAuthors));
    }
    if (myEmail != null) {
      element.setAttribute(EMAIL, JDOMUtil.legalizeText(myEmail));
    }
    if (myHomepage != null) {
      element.setAttribute(HOMEPAGE, JDOMUtil.legalizeText(myHomepage));
    }
    if (mySummary != null) {
      element.addContent(new Element(SUMMARY).addContent(JDOMUtil.legalizeText(mySummary)));
    }
    return element;
  }
}
