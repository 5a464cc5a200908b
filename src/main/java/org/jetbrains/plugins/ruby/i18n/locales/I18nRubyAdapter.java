/*
 * Reads and edits translations in a Ruby locale file whose first hash-literal statement holds the
 * locale as its first key-value pair. Dotted key paths such as "a.b" are resolved by walking
 * nested hashes down from that locale pair. getRecord does this walk for lookups, key listings and
 * record creation alike. New records are handed to I18nRubyUtil for insertion, and getFullKey
 * turns a found pair back into its dotted path.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

public class I18nRubyAdapter {

  private final RFile myFile;

  public I18nRubyAdapter(RFile file) {
    this.myFile = file;
  }


  @NotNull
  public PsiFile getPsiFile() {
    return myFile;
  }

  /**
   * Returns the key text of the locale pair, or null when the file has no hash statement or its
   * first element is not a key-value pair.
   */
  @Nullable
  public String getLocale() {
    final RAssoc hash = getLocaleHash();
    if (hash == null) return null;

    return hash.getKeyText();
  }

  public static boolean isTranslationElement(PsiElement psiElement) {
    // The checks read PSI, so they run inside a read action.
    return ReadAction.compute(()-> {
      if (!psiElement.isValid() || !(psiElement instanceof RAssoc)) return false;
      if (!I18nProvider.isLocaleFile(psiElement.getContainingFile())) return false;

      final PsiElement value = ((RAssoc)psiElement).getValue();
      // A pair with no value still counts; only non-string values such as nested hashes are
      // rejected.
      return value == null || value instanceof RStringLiteral;
    });
  }

  /**
   * Only the first RAssocList statement is considered; later statements are ignored even when that
   * first hash is empty or starts with something other than a pair.
   */
  @Nullable
  private RAssoc getLocaleHash() {
    for (RPsiElement statement : myFile.getCompoundStatement().getStatements()) {
      if (statement instanceof RAssocList) {
        final List<RPsiElement> elements = ((RAssocList)statement).getElements();
        if (elements.isEmpty())
          return null;
        final RPsiElement locale = elements.get(0);
        return locale instanceof RAssoc? (RAssoc)locale : null;
      }
    }
    return null;
  }

  @Nullable
  public String getValue(String path) {
    final RAssoc hashLiteral = getRecord(path);
    if (hashLiteral == null) {
      return null;
    }
    final RPsiElement value = hashLiteral.getValue();
    return value instanceof RStringLiteral ? ((RStringLiteral)value).getContent() : null;
  }

  @Nullable
  public RAssoc getRecord(String path) {
    // An empty path yields no segments, so the loop is skipped and the locale pair itself is
    // returned; "a.b" becomes ["a", "b"].
    final String[] subKeys = path.isEmpty()? ArrayUtilRt.EMPTY_STRING_ARRAY : path.split("\\.");
    RAssoc currentHash = getLocaleHash();

    for (String subKey : subKeys) {
      if (currentHash == null)
        return null;

      final RPsiElement value = currentHash.getValue();
      // Cleared before searching, so a missing segment or a value that is not a nested hash ends
      // the walk with null, either at the next step or on return.
      currentHash = null;
      if (value instanceof RAssocList) {
        for (RPsiElement psiElement : ((RAssocList)value).getElements()) {
          if (psiElement instanceof RAssoc && subKey.equals(((RAssoc)psiElement).getKeyText())) {
            currentHash = (RAssoc)psiElement;
            break;
          }
        }
      }
    }

    return currentHash;
  }

  /**
   * An existing record is returned as is and its value is not replaced.
   */
  public RAssoc createI18nRecord(String path, String value) {
    RAssoc existedKeyValue = getRecord(path);
    if (existedKeyValue != null) {
      return existedKeyValue;
    }

    final String[] key = path.isEmpty()? ArrayUtilRt.EMPTY_STRING_ARRAY : path.split("\\.");
    // Whitespace is collapsed before quoting, so "  Hello\n  world " is stored as "\"Hello
    // world\"".
    value = value.trim().replaceAll("\\s+", " ");
    final String quoted = StringUtil.wrapWithDoubleQuote(value);
    return I18nRubyUtil.createI18nRecord(getLocaleHash(), key, quoted);
  }

  /**
   * Builds the dotted path from the enclosing pairs but stops before the outermost one, so in {:en
   * => {:a => {:b => "x"}}} the pair b gives "a.b" without the locale.
   */
  @NotNull
  public static String getFullKey(RAssoc keyValue) {
    StringBuilder stringBuilder = new StringBuilder();
    RAssoc currentValue = keyValue;
    while (currentValue != null) {
      RAssoc parentKeyValue = PsiTreeUtil.getParentOfType(currentValue, RAssoc.class);
      if (parentKeyValue == null) break;

      if (stringBuilder.length() > 0) {
        stringBuilder.insert(0, '.');
      }
      stringBuilder.insert(0, currentValue.getKeyText());
      currentValue = parentKeyValue;
    }
    return stringBuilder.toString();
  }


  /**
   * Lists dotted paths of all string leaves under the record at key, each prefixed with key; an
   * empty key starts at the locale pair, and an unknown key gives an empty list.
   */
  public List<String> getAllKeys(String key) {
    RAssoc keyValue = getRecord(key);
    if (keyValue == null) return Collections.emptyList();

    final PsiElement keyValueValue = keyValue.getValue();
    final ArrayList<String> result = new ArrayList<>();
    addKeysRec(key, keyValueValue, result);
    return result;
  }

  private static void addKeysRec(String prefix, PsiElement value, List<String> result) {
    if (value instanceof RAssocList) {
      for (PsiElement psiElement : ((RAssocList)value).getElements()) {
        addKeysRec(prefix, psiElement, result);
      }
    }
    if (value instanceof RAssoc) {
      RAssoc _value = (RAssoc) value;
      final PsiElement _value_value = _value.getValue();
      String key = ((RAssoc)value).getKeyText();
      if (!prefix.isEmpty()) key = prefix+"."+key;

      if (_value_value instanceof RStringLiteral) { // leaf
        result.add(key);
      }
      else {
        // A nested hash recurses into its pairs, while a missing or other non-string value adds
        // nothing.
        addKeysRec(key, _value_value, result);
      }
    }
  }
}
