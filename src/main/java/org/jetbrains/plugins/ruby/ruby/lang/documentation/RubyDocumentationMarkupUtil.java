/*
 * Turns RDoc-style Ruby comment text into HTML for documentation display. processCodeDocumentation
 * strips the leading '#' marks and protects a fixed set of HTML tags behind form-feed
 * placeholders. It then escapes the remaining angle brackets and rewrites list blocks. Next it
 * walks RDocLexer tokens, emitting styled or colored HTML (via Colorer) and links to resolved
 * symbols. Finally it restores the protected tags, restructures call-sequence layouts, wraps
 * indented blocks in pre/code and converts newlines to <br>. The steps must run in this order,
 * since each one works on the previous one's output and several of them split the text on '\n'.
 */
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.utils.MarkupConstants;

public class RubyDocumentationMarkupUtil implements MarkupConstants {
  @NonNls
  private static final String FONT_SUFFIX = "</font>";
  private static final Pattern INDENTATION_PATTERN = Pattern.compile("(^[ ]{2,})|((?<=\\n)[ ]{2,})");
  /**
   * Group 2 is the label, which is "*", "[label]" or "term::". Group 0 is the whole header,
   * including leading spaces and the spaces after the label. For example, "* one" gives label "*"
   * and header "* ".
   */
  private static final Pattern LIST_HEADER_PATTERN = Pattern.compile("^([ ]*(\\*|\\[[^]]+\\]|[^:]+::)(?:[ ]+|$))");

  /**
   * Trims, drops a first line made only of two or more '#', then removes one '#' at the start of
   * each line and keeps the space after it. For example, "##\n# foo\n#   x" becomes " foo\n   x",
   * and that leftover indentation is what the later list, call-sequence and pre-block steps
   * examine.
   */
  @Contract("null->null; !null->!null")
  @Nullable
  public static String unsharpText(@Nullable final String originalText) {
    if (originalText == null) return null;
    String text = originalText.trim();
    text = text.replaceAll("^##+\\n", "");
    return text.replaceAll("(^#)|((?<=\\n)#)","");
  }

  /**
   * A null target is allowed and only disables symbol linking; text must not be null.
   */
  public static String processCodeDocumentation(@Nullable Symbol target, @NonNls @NotNull String text) {
    // Tags are swapped for placeholders before the '<'/'>' escaping below, so those chosen tags
    // survive while any other markup is shown literally.
    text = escapeTags(unsharpText(text));
    text = text.replaceAll("<", "&lt;");
    text = text.replaceAll(">", "&gt;");
    text = processLists(text);

    Colorer colorer = new Colorer();

    StringBuilder sb = new StringBuilder();
    RDocLexer lexer = new RDocLexer(true, true);
    lexer.start(text);

    IElementType elementType;
    IElementType prevElementType = null;
    IElementType prevPrevElementType = null;
    // While this is true, tokens are skipped up to and including COMMENT_ENABLE, and the
    // previous-token types are not updated for them.
    boolean isInComments = false;

    while ((elementType = lexer.getTokenType()) != null) {
      if (isInComments) {
        if (elementType == RDocTokenTypes.COMMENT_ENABLE) isInComments = false;
        lexer.advance();
        continue;
      }

      if (elementType == RDocTokenTypes.COMMENT_DISABLE) {
        isInComments = true;
        lexer.advance();
        continue;
      }


      final String tokenText = lexer.getTokenText();

      if (elementType == RDocTokenTypes.HEADINGS) {
        appendHeading(sb, tokenText);
      } else if (elementType == RDocTokenTypes.RULE) {
        sb.append("<hr>");
      } else if (elementType == RDocTokenTypes.ITALIC) {
        // The substring drops one delimiter character at each end, so a 6-character token "_word_"
        // yields "word".
        sb.append("<em>").
          append(Matcher.quoteReplacement(tokenText.substring(1, tokenText.length() - 1))).
          append("</em>");
      } else if (elementType == RDocTokenTypes.BOLD) {
        sb.append("<b>").
          append(Matcher.quoteReplacement(tokenText.substring(1, tokenText.length() - 1))).
          append("</b>");
      } else if (elementType == RDocTokenTypes.TYPE_WRITER) {
        sb.append("<code>").
          append(Matcher.quoteReplacement(tokenText.substring(1, tokenText.length() - 1))).
          append("</code>");
      } else if (elementType == RDocTokenTypes.DIRECTIVE) {
        sb.append(colorer.getDirectivePrefix()).
          append(Matcher.quoteReplacement(tokenText.substring(1, tokenText.length() - 1))).
          append(FONT_SUFFIX);
      } else if (elementType == RDocTokenTypes.INTEGER ||
                 elementType == RDocTokenTypes.FLOAT) {
        sb.append("<em>").
          append("<code>").
          append(colorer.getNumbersPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</em>");
      } else if (elementType == RDocTokenTypes.STRING) {
        sb.append("<b>").
          append("<code>").
          append(colorer.getStringsPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</b>");
      } else if (elementType == RDocTokenTypes.VAR) {
        sb.append("<b>").
          append("<em>").
          append("<code>").
          append(colorer.getFieldsPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</em>").
          append("</b>");
      } else if (elementType == RDocTokenTypes.GVAR) {
        sb.append("<b>").
          append("<code>").
          append(colorer.getGvarsPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</b>");
      } else if (elementType == RDocTokenTypes.SYMBOL) {
        sb.append("<b>").
          append("<code>").
          append(colorer.getSymbolsPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</b>");
      } else if (elementType == RDocTokenTypes.RESWORD ||
                 elementType == RDocTokenTypes.PARAM ||
                 elementType == RDocTokenTypes.RETURN) {
        sb.append("<b>").
          append("<code>").
          append(colorer.getReswordsPrefix()).
          append(tokenText).
          append(FONT_SUFFIX).
          append("</code>").
          append("</b>");
      } else if (elementType == RDocTokenTypes.URL) {
        sb.append(Matcher.quoteReplacement("<a href=\"" + tokenText + "\">" + tokenText + "</a>"));
      } else if (elementType == RDocTokenTypes.EMAIL) {
        sb.append(Matcher.quoteReplacement("<a href=\"mailto:" + tokenText + "\">" + tokenText + "</a>"));
      } else if (target != null && (elementType == RDocTokenTypes.TYPE || elementType == RDocTokenTypes.CID)) {
        // This is false only when the two tokens before this one were a CID followed by a HASH; in
        // that case the link shows just the symbol's name instead of its presentable container
        // name.
        boolean isClassModuleOnlyUsage = prevPrevElementType != RDocTokenTypes.CID || prevElementType != RDocTokenTypes.HASH;
        // An uppercase first letter selects a constant lookup in findSymbolInContext, and anything
        // else selects a method lookup.
        boolean isSomeUppercased = Character.isUpperCase(tokenText.charAt(0));

        Symbol symbol = findSymbolInContext(target, tokenText, isSomeUppercased);
        if (symbol != null) {
          String visibleName;
          if (isClassModuleOnlyUsage) {
            visibleName = RContainerPresentationUtil.getPresentableSymbolName(symbol, symbol.getPsiElement());
          }
          else {
            visibleName = symbol.getName();
          }
          sb.append(RubyHelpUtil.createRefText(symbol, visibleName));
        }
        else {
          // An unresolved name is emitted unchanged, without a link.
          sb.append(tokenText);
        }
      }
      else {
        sb.append(tokenText);
      }

      lexer.advance();

      // Both history fields shift only after a token has been emitted, so the CID/HASH check above
      // sees the last two emitted tokens.
      prevPrevElementType = prevElementType;
      prevElementType = elementType;
    }

    text = sb.toString();
    // Placeholders are restored only after lexing, so the lexer never sees the protected tags.
    text = unescapeTags(text);
    text = processCallSeqs(text);
    text = processIndentations(text);
    // Newlines become <br> last, because processCallSeqs and processIndentations both split on
    // '\n'.
    return text.replaceAll("\\n", "<br>").replaceAll("--", "&ndash;");
  }

  /**
   * Returns null when the target's PSI element is not an RPsiElement or has no scope context;
   * otherwise it resolves tokenText as an FQN inside that context.
   */
  @Nullable
  private static Symbol findSymbolInContext(Symbol target, String tokenText, boolean isSomeUppercased) {
    final PsiElement element = target.getPsiElement();
    if (!(element instanceof RPsiElement)) return null;

    final Symbol context = SymbolUtil.getScopeContext(target);
    if (context == null)  return null;
    final FQN path = FQN.Builder.fromString(tokenText);
    return isSomeUppercased
           ? SymbolUtil.lookupConstant(context, (RPsiElement)element, path, Types.MODULE_OR_CLASS, element)
           : SymbolUtil.lookupMethod(context, path, Types.MODULE_OR_CLASS, element);
  }

  /**
   * The heading level is the number of leading '=' plus one, so "= Title" becomes <h2>Title</h2>
   * and "== Sub" becomes <h3>Sub</h3>.
   */
  private static void appendHeading(StringBuilder sb, String tokenText) {
    final String text = tokenText.trim();
    int level = 0;
    while (level < text.length() && text.charAt(level) == '=') level ++;
    sb.append("<h" + (level + 1) + ">").
      append(Matcher.quoteReplacement(text.substring(level).trim())).
      append("</h" + (level + 1) + ">");
  }

  /**
   * With no target, TYPE and CID tokens are never resolved and fall through to plain text.
   */
  public static String processGemDocumentation(@NonNls @NotNull String text) {
    return processCodeDocumentation(null, text);
  }

  /**
   * Consecutive lines starting with two spaces form a single pre/code block with those two spaces
   * removed; blank lines keep the block open and any other line closes it. For example, "t\n
   * a\n\n  b\nm" becomes "t\n<pre><code>a\n\nb\n</code></pre>m".
   */
  private static String processIndentations(String text) {
    StringBuilder sb = new StringBuilder();

    boolean preStarted = false;

    List<String> lines = splitByLines(text);
    for (String line : lines) {
      if (sb.length() > 0) sb.append("\n");

      if (StringUtil.isEmptyOrSpaces(line)) {
        sb.append(line);
        continue;
      }

      // A blank line inside a block never reaches this check, so it does not close the block.
      if (line.startsWith("  ")) {
        if (!preStarted) {
          sb.append("<pre>").append("<code>");
          preStarted = true;
        }
        sb.append(line.substring(2));
      } else {
        if (preStarted) {
          sb.append("</code>").append("</pre>");
          preStarted = false;
        }

        sb.append(line);
      }
    }

    // Closes a block that runs to the end of the text.
    if (preStarted) {
      sb.append("</code>").append("</pre>");
    }

    return sb.toString();
  }

  /**
   * Matching is exact and case-sensitive, so tags with attributes or other casing are escaped like
   * any other markup. <i> and </i> share the EM placeholders, so they come back as <em> and </em>.
   */
  private static String escapeTags(String text) {
    text = text.replaceAll("<b>", "\fB_OPEN_TAG\f");
    text = text.replaceAll("</b>", "\fB_CLOSE_TAG\f");
    text = text.replaceAll("<em>", "\fEM_OPEN_TAG\f");
    text = text.replaceAll("</em>", "\fEM_CLOSE_TAG\f");
    text = text.replaceAll("<i>", "\fEM_OPEN_TAG\f");
    text = text.replaceAll("</i>", "\fEM_CLOSE_TAG\f");
    text = text.replaceAll("<tt>", "\fTT_OPEN_TAG\f");
    text = text.replaceAll("</tt>", "\fTT_CLOSE_TAG\f");
    text = text.replaceAll("<code>", "\fCODE_OPEN_TAG\f");
    text = text.replaceAll("</code>", "\fCODE_CLOSE_TAG\f");
    text = text.replaceAll("<h1>", "\fH_OPEN_TAG_ONE\f");
    text = text.replaceAll("</h1>", "\fH_CLOSE_TAG_ONE\f");

    text = text.replaceAll("<h2>", "\fH_OPEN_TAG_TWO\f");
    text = text.replaceAll("</h2>", "\fH_CLOSE_TAG_TWO\f");

    text = text.replaceAll("<h3>", "\fH_OPEN_TAG_THREE\f");
    text = text.replaceAll("</h3>", "\fH_CLOSE_TAG_THREE\f");

    text = text.replaceAll("<h4>", "\fH_OPEN_TAG_FOUR\f");
    text = text.replaceAll("</h4>", "\fH_CLOSE_TAG_FOUR\f");
    return text;
  }

  /**
   * Must stay the exact inverse of escapeTags for every placeholder; an unmatched placeholder
   * would be left in the output as form-feed text.
   */
  private static String unescapeTags(String text) {
    text = text.replaceAll("\fB_OPEN_TAG\f", "<b>");
    text = text.replaceAll("\fB_CLOSE_TAG\f", "</b>");
    text = text.replaceAll("\fEM_OPEN_TAG\f", "<em>");
    text = text.replaceAll("\fEM_CLOSE_TAG\f", "</em>");
    text = text.replaceAll("\fTT_OPEN_TAG\f", "<tt>");
    text = text.replaceAll("\fTT_CLOSE_TAG\f", "</tt>");
    text = text.replaceAll("\fCODE_OPEN_TAG\f", "<code>");
    text = text.replaceAll("\fCODE_CLOSE_TAG\f", "</code>");
    text = text.replaceAll("\fH_OPEN_TAG_ONE\f", "<h1>");
    text = text.replaceAll("\fH_CLOSE_TAG_ONE\f", "</h1>");

    text = text.replaceAll("\fH_OPEN_TAG_TWO\f", "<h2>");
    text = text.replaceAll("\fH_CLOSE_TAG_TWO\f", "</h2>");

    text = text.replaceAll("\fH_OPEN_TAG_THREE\f", "<h3>");
    text = text.replaceAll("\fH_CLOSE_TAG_THREE\f", "</h3>");

    text = text.replaceAll("\fH_OPEN_TAG_FOUR\f", "<h4>");
    text = text.replaceAll("\fH_CLOSE_TAG_FOUR\f", "</h4>");
    return text;
  }

  /**
   * Restructures text only when every non-blank line is indented. The leading lines, indented by
   * fewer than five spaces, count as call sequences, and all lines from the first one indented
   * five or more count as the description. In any other layout, or for a single line, the text
   * comes back unchanged.
   */
  private static String processCallSeqs(String text) {
    ArrayList<String> lines = splitByLines(text);
    if (lines.size() == 1) return text;

    int docsIdx = -1;
    String docsIndent = "     ";
    String callSeqIndent = " ";

    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      if (StringUtil.isEmptyOrSpaces(line)) continue;

      if (line.startsWith(docsIndent)) {
        if (docsIdx == -1) docsIdx = i;
      } else if (docsIdx != -1) {
        // Once the description has started, every later non-blank line must also be indented five
        // spaces.
        return text; // Usage definitions should appear before summary of the method
      } else if (!line.startsWith(callSeqIndent)) {
        return text; // A line of text without indent or indented not enough
      }
    }

    // No description line means there is nothing to split, even if every line is indented.
    if (docsIdx == -1) return text;

    StringBuilder sb = new StringBuilder();
    sb.append("<h3>").append(RBundle.message("ruby.doc.usage")).append(":</h3>");

    for (int i = 0; i < lines.size(); i++) {
      // The description heading takes the place of the newline before the first description line.
      if (i == docsIdx) {
        sb.append("<h3>").append(RBundle.message("ruby.doc.description")).append(":</h3>");
      } else if (i > 0) {
        sb.append("\n");
      }

      final String line = lines.get(i);
      if (StringUtil.isEmptyOrSpaces(line)) {
        sb.append(line);
      } else if (i < docsIdx) {
        sb.append(line);
      } else {
        // Removes four characters, leaving one space. For example, " foo(a)\n      Does x" becomes
        // usage heading, " foo(a)", description heading, then "  Does x".
        sb.append(line.substring(docsIndent.length() - 1));
      }
    }

    return sb.toString();
  }

  /**
   * Turns runs of "*", "[label]" or "term::" lines into <ul> or <dl> markup. The first item
   * decides the list kind, and later items reuse it even if their label differs. For example,
   * "Intro\n* one\n* two\nEnd" becomes "Intro<ul><li>one</li><li>two</li></ul>\nEnd".
   */
  private static String processLists(String text) {
    ArrayList<String> lines = splitByLines(text);
    if (lines.size() == 1) return text;

    StringBuilder sb = new StringBuilder();
    boolean insideList = false;
    boolean bullets = false;
    String indent = null;
    int indentLength = 0;

    for (String line : lines) {
      if (insideList) {
        // Blank lines inside a list are appended with no newline, so they vanish from the output.
        if (StringUtil.isEmptyOrSpaces(line)) {
          sb.append(line);
          continue;
        }

        // After a header with no text of its own, the first indented line sets the indent as its
        // common prefix with 13 spaces, so at most 13 characters are stripped. That line is joined
        // to the item without a newline.
        if (indent == null && line.startsWith(" ")) {
          indent = StringUtil.commonPrefix(line, "             ");
          indentLength = indent.length();
          sb.append(line.substring(indentLength));
          continue;
        }

        // Continuation lines that match the indent stay in the current item with the indent
        // removed.
        if (indent != null && line.startsWith(indent)) {
          sb.append("\n");
          sb.append(line.substring(indentLength));
          continue;
        }
      }

      final Pair<String, String> listHeader = getListLabelAndIndent(line);
      if (listHeader != null) {
        indent = listHeader.second;
        String value = listHeader.first;
        // A new header closes the open item but keeps the list open.
        if (insideList) {
          sb.append(bullets ? "</li>" : "</dd>");
        }
        else {
          insideList = true;
          bullets = value.equals("*");
          sb.append(bullets ? ("<ul>") : ("<dl>"));
        }

        if (bullets) {
          sb.append("<li>");
        }
        else {
          sb.append("<dt>").append(value).append("</dt><dd>");
        }
        // A null indent means the header line had no text, and then continuation lines are
        // measured by the block above.
        if (indent != null) {
          indentLength = indent.length();
          sb.append(line.substring(indentLength));
        }
      } else {
        // Any line that is neither a continuation nor a header ends the list before it is
        // appended.
        if (insideList) {
          sb.append(bullets ? "</li></ul>" : "</dd></dl>");
          insideList = false;
        }
        if (sb.length() > 0) sb.append("\n");
        sb.append(line);
      }
    }

    if (insideList) {
      sb.append(bullets ? "</li></ul>" : "</dd></dl>");
    }

    return sb.toString();
  }

  /**
   * Returns the cleaned label and an indent the width of the header, or null when the line is not
   * a list header. For example, "[key] value" gives ("key", six spaces), and "key::" alone gives
   * ("key", null).
   */
  @Nullable
  private static Pair<String, String> getListLabelAndIndent(String line) {
    final Matcher m = LIST_HEADER_PATTERN.matcher(line);
    if (m.find()) {
      String value = m.group(2);
      if (value.endsWith("::")) {
        value = StringUtil.trimEnd(value, "::");
      } else if (value.startsWith("[")) {
        value = StringUtil.trimEnd(value, "]");
        value = StringUtil.trimStart(value, "[");
      }

      final String header = m.group();
      // A bare "*" at the end of a line is not treated as a bullet; a space must follow it.
      if (value.equals("*") && !header.endsWith(" ")) return null;

      boolean hasText = line.length() > header.length();
      // Replacing each non-space character with a space gives an indent string as wide as the
      // header.
      return Pair.create(value, hasText ? header.replaceAll("\\S", " ") : null);
    } else {
      return null;
    }
  }

  /**
   * Splits on '\n' only and keeps empty pieces, so "a\n" gives ["a", ""] and "" gives [""]; the
   * result always has at least one element.
   */
  private static ArrayList<String> splitByLines(String text) {
    int pos = 0;
    ArrayList<String> acc = new ArrayList<String>();
    int index;
    while ((index = text.indexOf('\n', pos)) != -1) {
      acc.add(text.substring(pos, index));
      pos = index + 1;
    }
    acc.add(text.substring(pos));
    return acc;
  }

  /**
   * One instance per processCodeDocumentation call holds an opening <font> tag for each
   * highlighted token kind, and each tag is closed by FONT_SUFFIX.
   */
  private static final class Colorer {
    private static String getFontPrefix(TextAttributesKey key) {
      final Color color = key.getDefaultAttributes().getForegroundColor();
      // Returns an empty string when the key has no default foreground color.
      return color != null ? "<font color=#" + ColorUtil.toHex(color) + ">" : "";
    }

    private final String directive;
    private final String reswords;
    private final String numbers;
    private final String strings;
    private final String symbols;
    private final String fields;
    private final String gvars;

    Colorer() {
      // In unit-test mode, fixed colors are used, so the output does not depend on the highlighter
      // defaults. Outside tests, directives take the NUMBER color, the same as numbers.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        directive = "<font color=#0000FF>";
        reswords = "<font color=#000066>";
        numbers = "<font color=#0000FF>";
        strings = "<font color=#006600>";
        symbols = "<font color=#0099FF>";
        fields = "<font color=#9900FF>";
        gvars = "<font color=#000000>";
      } else {
        directive = getFontPrefix(RubyHighlighter.NUMBER);
        reswords = getFontPrefix(RubyHighlighter.KEYWORD);
        numbers = getFontPrefix(RubyHighlighter.NUMBER);
        strings = getFontPrefix(RubyHighlighter.SIMPLE_STRING);
        symbols = getFontPrefix(RubyHighlighter.SYMBOL);
        fields = getFontPrefix(RubyHighlighter.IVAR);
        gvars = getFontPrefix(RubyHighlighter.GVAR);
      }
    }

    private String getDirectivePrefix() {
      return directive;
    }

    private String getReswordsPrefix() {
      return reswords;
    }

    private String getNumbersPrefix() {
      return numbers;
    }

    private String getStringsPrefix() {
      return strings;
    }

    private String getSymbolsPrefix() {
      return symbols;
    }

    private String getFieldsPrefix() {
      return fields;
    }

    private String getGvarsPrefix() {
      return gvars;
    }
  }

  /**
   * A null text is appended by StringBuilder as "null".
   */
  public static void appendBold(@NotNull StringBuilder sb, @Nullable String text) {
    sb.append("<b>").append(text).append("</b>");
  }

  public static void appendCode(@NotNull StringBuilder sb, @Nullable String text) {
    sb.append("<code>").append(text).append("</code>");
  }

  public static void appendBoldCode(@NotNull StringBuilder sb, @Nullable String text) {
    sb.append("<b>").append("<code>").append(text).append("</code>").append("</b>");
  }
}
