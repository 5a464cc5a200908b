// Stand-in for the Sass plug-in: the Sass (indented syntax) parser definition.
package org.jetbrains.plugins.sass;

import org.jetbrains.plugins.scss.SCSSParserDefinition;

/** Sass as SCSS parses it, but a line break ends a rule and an @import path may go unquoted. */
public class SASSParserDefinition extends SCSSParserDefinition {
  public SASSParserDefinition() {
    super(SASSLanguage.INSTANCE, true);
  }
}
