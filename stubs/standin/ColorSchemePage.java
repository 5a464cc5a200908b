// Stand-in host: the page that the host's Settings dialog makes for a color settings page (Editor > Color Scheme > NAME).
package standin;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A color settings page as the Settings dialog shows it: the list of its attributes and colors, and the preview of its
 * demo text, each highlighted piece with the keys that color it (the page's highlighter's for each token, and the key
 * of a tag of the demo text for the text it encloses; the tags themselves are not shown). Nothing on it is edited here.
 */
final class ColorSchemePage implements Configurable {
  private static final Pattern TAG = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);
  private final ColorSettingsPage myPage;

  ColorSchemePage(ColorSettingsPage page) {
    myPage = page;
  }

  @Override
  public String getDisplayName() {
    return myPage.getDisplayName();
  }

  @Override
  public JComponent createComponent() {
    List<String> names = new ArrayList<>();
    for (AttributesDescriptor descriptor : myPage.getAttributeDescriptors()) names.add(descriptor.getDisplayName());
    for (ColorDescriptor descriptor : myPage.getColorDescriptors()) names.add(descriptor.getDisplayName());
    DefaultTableModel preview = new DefaultTableModel(new Object[]{"Text", "Keys"}, 0);
    Map<String, TextAttributesKey> tags = myPage.getAdditionalHighlightingTagToDescriptorMap();
    StringBuilder text = new StringBuilder();
    Matcher tag = TAG.matcher(myPage.getDemoText());
    int from = 0;
    while (tag.find()) {
      if (tags == null || !tags.containsKey(tag.group(1))) continue;
      highlight(myPage.getDemoText().substring(from, tag.start()), preview, text);
      // Tagged text is not lexed: it gets only the tag's key, where the dialog also gives it the
      // highlighter's.
      text.append(tag.group(2));
      preview.addRow(new Object[]{tag.group(2), tags.get(tag.group(1)).getExternalName()});
      from = tag.end();
    }
    highlight(myPage.getDemoText().substring(from), preview, text);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JList<>(names.toArray(new String[0])));
    panel.add(new javax.swing.JTextArea(text.toString()));
    panel.add(new JTable(preview));
    return panel;
  }

  /** Lexes a piece of the demo text with the page's highlighter: a row for each token that it colors. */
  private void highlight(String piece, DefaultTableModel preview, StringBuilder text) {
    text.append(piece);
    Lexer lexer = myPage.getHighlighter().getHighlightingLexer();
    // Each piece is lexed alone; the dialog lexes the whole demo text.
    lexer.start(piece);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      List<String> keys = new ArrayList<>();
      for (TextAttributesKey key : myPage.getHighlighter().getTokenHighlights(lexer.getTokenType())) keys.add(key.getExternalName());
      if (!keys.isEmpty()) preview.addRow(new Object[]{piece.substring(lexer.getTokenStart(), lexer.getTokenEnd()), String.join(", ", keys)});
    }
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
