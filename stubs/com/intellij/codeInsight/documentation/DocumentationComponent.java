// Stand-in for the host platform's com.intellij.codeInsight.documentation.DocumentationComponent.
package com.intellij.codeInsight.documentation;

import java.awt.Color;

/** The documentation pop-up's colours. */
public class DocumentationComponent {
  /** The colour of a section's title in documentation tables. */
  public static final Color SECTION_COLOR = Color.GRAY;
}
