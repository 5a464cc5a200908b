/*
 * Checks candidate names for refactoring by matching keywords against the grammar's keyword set
 * and identifiers against TextUtil.isAnyID.
 */
package org.jetbrains.plugins.ruby.ruby.lang.namesValidator;

import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;

public class RubyNamesValidator implements NamesValidator {

  public boolean isKeyword(@NotNull String name, Project project) {
    return isKeyword(name);
  }

  static public boolean isKeyword(String name) {
    // Linear scan that compares each keyword type's string form to the name, so a match depends on
    // the exact case and spelling of that string.
    for (IElementType type : BNF.kKEYWORDS.getTypes()) {
      if (type.toString().equals(name)) return true;
    }
    return false;
  }

  public boolean isIdentifier(@NotNull String name, Project project) {
    if (name != null && name.startsWith("@")) {
      // Searching backward from index 2 strips one or two leading '@', for example "@@count" gives
      // index 1 and leaves "count".
      name = name.substring(name.lastIndexOf("@", 2) + 1);
    }
    return TextUtil.isAnyID(name);
  }

}
