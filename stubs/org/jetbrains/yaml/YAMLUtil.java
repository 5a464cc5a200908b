// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLUtil.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Key paths over YAML files: finding, naming and creating nested keys. */
public class YAMLUtil {
  private YAMLUtil() {
  }

  /** The key-value at the given path of nested keys, looked up in each document in turn. */
  public static YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, String... path) {
    return getQualifiedKeyInFile(file, Arrays.asList(path));
  }

  public static YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, List<String> path) {
    if (path.isEmpty()) return null;
    for (YAMLDocument document : file.getDocuments()) {
      YAMLKeyValue found = find(document.getTopLevelValue(), path);
      if (found != null) return found;
    }
    return null;
  }

  private static YAMLKeyValue find(YAMLValue value, List<String> path) {
    YAMLKeyValue keyValue = null;
    for (String key : path) {
      if (!(value instanceof YAMLMapping)) return null;
      keyValue = ((YAMLMapping)value).getKeyValueByKey(key);
      if (keyValue == null) return null;
      value = keyValue.getValue();
    }
    return keyValue;
  }

  /** The dot-joined keys from the document's root down to the given key-value: "en.foo.bar". */
  public static String getConfigFullName(YAMLKeyValue keyValue) {
    List<String> keys = new ArrayList<>();
    PsiElement element = keyValue;
    while (element instanceof org.jetbrains.yaml.psi.YAMLPsiElement && !(element instanceof YAMLFile)) {
      if (element instanceof YAMLKeyValue) keys.add(0, ((YAMLKeyValue)element).getKeyText());
      element = ((org.jetbrains.yaml.psi.YAMLPsiElement)element).getParent();
    }
    return String.join(".", keys);
  }

  /**
   * Creates the nested keys of the path that the file lacks, under the deepest one it has, with the
   * given value text on the last; an existing last key gets its value replaced. Returns the last key.
   */
  public static YAMLKeyValue createI18nRecord(YAMLFile file, String[] path, String valueText) {
    // Works only on this stub's YAMLFileImpl and edits its text directly; the YAML plug-in builds
    // new key-values as PSI through its element generator and accepts any YAMLFile.
    YAMLFileImpl impl = (YAMLFileImpl)file;
    int have = 0;
    YAMLKeyValue parent = null;
    while (have < path.length) {
      YAMLKeyValue next = getQualifiedKeyInFile(file, Arrays.asList(path).subList(0, have + 1));
      if (next == null) break;
      parent = next;
      have++;
    }
    String text = impl.getText();
    if (have == path.length) {
      YAMLValue old = parent.getValue();
      if (old != null) {
        impl.replaceText(old.getTextOffset(), old.getTextOffset() + old.getTextLength(), valueText);
      }
      else {
        int end = parent.getTextOffset() + parent.getTextLength();
        impl.replaceText(end, end, " " + valueText);
      }
      return getQualifiedKeyInFile(file, path);
    }
    int indent;
    int at;
    String prefix;
    YAMLValue value = parent == null ? topLevel(file) : parent.getValue();
    if (value instanceof YAMLMapping && !((YAMLMapping)value).getKeyValues().isEmpty()) {
      YAMLKeyValue first = ((YAMLMapping)value).getKeyValues().iterator().next();
      indent = column(text, first.getTextOffset());
      at = lineEnd(text, value.getTextOffset() + value.getTextLength());
      prefix = "\n";
    }
    else if (parent == null) {
      indent = 0;
      at = text.length();
      prefix = text.isEmpty() || text.endsWith("\n") ? "" : "\n";
    }
    else {
      indent = column(text, parent.getTextOffset()) + 2;
      if (value != null) {
        impl.replaceText(value.getTextOffset(), value.getTextOffset() + value.getTextLength(), "");
        text = impl.getText();
        parent = getQualifiedKeyInFile(file, Arrays.asList(path).subList(0, have));
      }
      at = lineEnd(text, parent.getTextOffset() + parent.getTextLength());
      prefix = "\n";
    }
    StringBuilder lines = new StringBuilder(prefix);
    for (int i = have; i < path.length; i++) {
      if (i > have) lines.append('\n');
      lines.append(" ".repeat(indent + 2 * (i - have))).append(key(path[i])).append(':');
      if (i == path.length - 1) lines.append(' ').append(valueText);
    }
    if (at == text.length() && prefix.isEmpty()) lines.append('\n');
    impl.replaceText(at, at, lines.toString());
    return getQualifiedKeyInFile(file, path);
  }

  /** Removes the indentation before the element on its line and the line break after it. */
  public static void deleteSurroundingWhitespace(PsiElement element) {
    // Does nothing unless the element sits in this stub's YAMLFileImpl, and then edits the text;
    // the YAML plug-in deletes the whitespace and line-break PSI siblings instead.
    if (!(element instanceof org.jetbrains.yaml.psi.YAMLPsiElement)) return;
    org.jetbrains.yaml.psi.YAMLPsiElement yaml = (org.jetbrains.yaml.psi.YAMLPsiElement)element;
    if (!(yaml.getContainingFile() instanceof YAMLFileImpl)) return;
    YAMLFileImpl file = (YAMLFileImpl)yaml.getContainingFile();
    String text = file.getText();
    int start = yaml.getTextOffset();
    int end = start + yaml.getTextLength();
    int after = end;
    while (after < text.length() && (text.charAt(after) == ' ' || text.charAt(after) == '\t')) after++;
    if (after < text.length() && text.charAt(after) == '\r') after++;
    if (after < text.length() && text.charAt(after) == '\n') after++;
    if (after > end) file.shiftText(end, after, "");
    int before = start;
    while (before > 0 && (text.charAt(before - 1) == ' ' || text.charAt(before - 1) == '\t')) before--;
    if (before < start && (before == 0 || text.charAt(before - 1) == '\n')) file.shiftText(before, start, "");
  }

  private static YAMLValue topLevel(YAMLFile file) {
    List<YAMLDocument> documents = file.getDocuments();
    return documents.isEmpty() ? null : documents.get(0).getTopLevelValue();
  }

  private static String key(String key) {
    return key.matches("[\\w.-]+") && !key.matches("(?i)yes|no|on|off|true|false|null|~|\\d.*") ? key : "\"" + key.replace("\"", "\\\"") + "\"";
  }

  private static int column(String text, int offset) {
    return offset - (text.lastIndexOf('\n', offset - 1) + 1);
  }

  private static int lineEnd(String text, int offset) {
    int newline = text.indexOf('\n', offset);
    return newline < 0 ? text.length() : newline;
  }
}
