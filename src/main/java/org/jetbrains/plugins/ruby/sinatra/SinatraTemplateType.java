/*
 * Lists the template engines Sinatra can render, each with the file extensions it accepts and the
 * render method name made from its constant.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum SinatraTemplateType {
  HAML("haml"),
  /**
   * The first extension listed is the engine's own name, and the others are alternatives accepted
   * for the same engine.
   */
  ERB("erb", "rhtml", "erubis"),
  BUILDER("builder"),
  NOKOGIRI("nokogiri"),
  SASS("sass"),
  SCSS("scss"),
  LESS("less"),
  LIQUID("liquid"),
  MARKDOWN("markdown", "mkd", "md"),
  TEXTILE("textile"),
  RDOC("rdoc"),
  RADIUS("radius"),
  MARKABY("mab"),
  SLIM("slim"),
  CREOLE("creole"),
  COFFEE_SCRIPT("coffee"),
  ;

  private final String[] myExtensions;

  SinatraTemplateType(@NotNull String... extensions) {
    myExtensions = extensions;
  }

  public List<String> getPossibleExtensions() {
    // Arrays.asList wraps the enum's own array in a fixed-size view, so callers cannot add or
    // remove entries.
    return Arrays.asList(myExtensions);
  }

  public String getSinatraCall() {
    // Lowercases the constant name, so the method name can differ from the extension. For example,
    // MARKABY gives "markaby" while its extension is "mab".
    return StringUtil.toLowerCase(this.toString());
  }
}
