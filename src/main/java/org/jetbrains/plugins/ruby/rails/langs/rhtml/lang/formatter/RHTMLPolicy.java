package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter;

import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

/**
 * The code style that an ERB file is formatted with, and the text of the document being formatted.
 */
public class RHTMLPolicy {
  @NotNull private final CodeStyleSettings mySettings;
  @NotNull private final FormattingDocumentModel myDocumentModel;

  public RHTMLPolicy(@NotNull CodeStyleSettings settings, @NotNull FormattingDocumentModel documentModel) {
    mySettings = settings;
    myDocumentModel = documentModel;
  }

  /**
   * The spaces that one level of nesting (an HTML element or a Ruby block) adds.
   */
  public int getIndentSize() {
    // Read from the ERB file type's settings, not from HTML's.
    return mySettings.getIndentSize(ERbFileType.ERB);
  }

  /**
   * How many blank lines in a row are kept.
   */
  public int getKeepBlankLines() {
    // Handed to the spacing between pieces as the number of blank lines to keep.
    return mySettings.getCommonSettings(ERbLanguage.RHTML).KEEP_BLANK_LINES_IN_CODE;
  }

  @NotNull
  public FormattingDocumentModel getDocumentModel() {
    // The pieces are cut from this text, not from the PSI text.
    return myDocumentModel;
  }
}
