/*
 * Inserts a new translation into a Ruby locale hash by following the path through existing nested
 * hashes and adding the missing tail as freshly parsed hash text. If a segment already exists but
 * holds a non-hash value, or the whole path already exists, an IncorrectOperationException names
 * the clashing dotted prefix.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

class I18nRubyUtil {

  public static RAssoc createI18nRecord(RAssoc localeKey, String[] path, String value) {
    if (localeKey == null)
      throw new IncorrectOperationException(RBundle.message("annotator.rails.i18n.locale.missing.locale.entry"));

    final RPsiElement localeValue = localeKey.getValue();
    RAssocList parent = localeValue instanceof RAssocList?(RAssocList)localeValue:null;
    int i;
    for (i = 0; i < path.length; i++) {
      final PsiElement child = parent.findValueByName(path[i]);
      if (child == null) {
        return create(parent, path, i, value);
      }
      else if (!(child instanceof RAssocList) || i >= path.length - 1) {
        break;
      }
      parent = (RAssocList)child;
    }

    StringBuilder conflictingKey = new StringBuilder();
    for (int j = 0, end = Math.min(i + 1, path.length); j < end; ++j) {
      if (conflictingKey.length() > 0) {
        conflictingKey.append('.');
      }
      conflictingKey.append(path[j]);
    }
    throw new IncorrectOperationException(RBundle.message("new.name.conflicts.with", conflictingKey.toString()));
  }

  /**
   * For path ["a", "b", "c"] from index 1 with value "\"x\"", the text is {:b => {\n:c =>
   * "x"\n}\n}, and only its first pair, b, is attached to parent.
   */
  private static RAssoc create(RAssocList parent, String[] path, int startFrom, String value) {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    for (int i = startFrom; i < path.length; i++) {
      sb.append(":")
        .append(path[i])
        .append(" => ");
      if (i < path.length-1) {
        sb.append("{\n");
      }
      else {
        sb.append(value);
      }
    }
    for (int i = startFrom; i < path.length; i++) {
      sb.append("\n}");
    }

    final RAssocList createdFragment = (RAssocList)RubyElementFactory.createElementFromText(parent, sb.toString());
    final RAssoc keyToAdd = (RAssoc)createdFragment.getElements().get(0);
    return parent.addAssoc(keyToAdd);
  }
}
