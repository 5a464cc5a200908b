package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.RHTMLPolicy;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks.RHTMLBlock;

/**
 * Shared by the blocks of one formatting model. Cuts the ERB tree into pieces: each ERB tag, and
 * each line of the template text between the tags. A piece is indented by its nesting: the HTML
 * elements opened and not yet closed before it, and the Ruby blocks (do, if, ...) opened and not
 * yet ended by the tags before it. A piece that starts with a closing tag, an end or an else is
 * indented like its opener.
 */
public class RHTMLFormattingHelper {
  /**
   * HTML elements that have no closing tag.
   */
  private static final Set<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList(
    "area", "base", "br", "col", "embed", "hr", "img", "input", "keygen", "link", "meta", "param", "source", "track", "wbr"));
  /**
   * An opening or closing HTML tag: a slash for closing tags, the name, and a slash for empty ones.
   */
  private static final Pattern HTML_TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)(?:\\s[^<>]*?)?(/?)>");
  /**
   * These run on the code that getRubyCode trimmed, so ^ and $ are the ends of the tag's code.
   */
  private static final Pattern RUBY_CLOSER = Pattern.compile("^(end\\b|})");
  private static final Pattern RUBY_MIDDLE = Pattern.compile("^(else|elsif|when|in|rescue|ensure)\\b");
  private static final Pattern RUBY_OPENER_START = Pattern.compile("^(if|unless|while|until|case|for|begin)\\b");
  /**
   * Matches a trailing do or opening brace, with or without block parameters: "items.each do
   * |item|".
   */
  private static final Pattern RUBY_OPENER_END = Pattern.compile("(\\bdo|\\{)\\s*(\\|[^|]*\\|)?$");
  /**
   * Keeps a one-line "if x then y end" from opening a level.
   */
  private static final Pattern RUBY_END = Pattern.compile("\\bend$");

  @NotNull private final RHTMLPolicy myPolicy;
  @NotNull private final FormattingMode myFormattingMode;
  /**
   * The cache is keyed by the root node's identity; a different root recomputes the pieces.
   */
  @Nullable private ASTNode myPiecesRoot;
  @Nullable private List<Piece> myPieces;

  public RHTMLFormattingHelper(@NotNull RHTMLPolicy policy, @NotNull FormattingMode formattingMode) {
    myPolicy = policy;
    myFormattingMode = formattingMode;
  }

  @NotNull
  public RHTMLPolicy getPolicy() {
    return myPolicy;
  }

  @NotNull
  public FormattingMode getFormattingMode() {
    return myFormattingMode;
  }

  /**
   * The leaf blocks of the pieces of the file's ERB tree that lie within the range, each indented
   * by its nesting in the whole file.
   */
  @NotNull
  public List<Block> buildChildren(@NotNull TemplateLanguageFileViewProvider viewProvider, @NotNull TextRange range) {
    final PsiFile rhtmlFile = RHTMLFormatterUtil.getRHTMLFile(viewProvider);
    final ASTNode root = rhtmlFile != null ? rhtmlFile.getNode() : null;
    if (root == null) return new ArrayList<>();

    final List<Block> blocks = new ArrayList<>();
    final int indentSize = myPolicy.getIndentSize();
    for (Piece piece : getPieces(root)) {
      // Only pieces wholly within the range; pieces are built for the whole file so that depths
      // count everything before them.
      if (range.contains(piece.myRange)) {
        // Depth 2 with an indent size of 4 gives 8 spaces.
        blocks.add(new RHTMLBlock(piece.myNode, piece.myRange, Indent.getSpaceIndent(piece.myDepth * indentSize),
                                  Indent.getSpaceIndent(piece.myDepthAfter * indentSize), this));
      }
    }
    return blocks;
  }

  /**
   * When reformatting, line breaks are kept and blank lines cut down to the number the settings
   * keep; when only indents are adjusted, the text between the pieces stays as it is.
   */
  @Nullable
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // Null leaves the text between the pieces as it is.
    if (myFormattingMode != FormattingMode.REFORMAT || child1 == null) return null;
    // No minimum or maximum of spaces; line breaks are kept.
    return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, true, myPolicy.getKeepBlankLines());
  }

  @NotNull
  private List<Piece> getPieces(@NotNull ASTNode root) {
    if (myPieces == null || myPiecesRoot != root) {
      myPieces = computePieces(root);
      myPiecesRoot = root;
    }
    return myPieces;
  }

  @NotNull
  private List<Piece> computePieces(@NotNull ASTNode root) {
    final TextRange rootRange = root.getTextRange();
    // Offsets into this text are document offsets minus base.
    final CharSequence text = myPolicy.getDocumentModel().getText(rootRange);
    final int base = rootRange.getStartOffset();

    // The template text with the ERB tags blanked out, so that an HTML tag with an ERB tag inside
    // (<div class="<%= css %>">) is still seen whole.
    final StringBuilder masked = new StringBuilder(text);
    final List<Piece> pieces = new ArrayList<>();
    for (ASTNode child = root.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      final TextRange childRange = child.getTextRange();
      if (isErbTag(child)) {
        for (int i = childRange.getStartOffset(); i < childRange.getEndOffset(); i++) {
          // Offsets outside the root's text are not masked.
          if (i - base >= 0 && i - base < masked.length()) masked.setCharAt(i - base, ' ');
        }
        final Piece piece = new Piece(child, childRange);
        // Comment tags are blanked out and become pieces, but never change the nesting.
        if (child.getElementType() == ERbElementTypes.RHTML_XML_TAG) {
          addRubyNesting(piece, child.getText());
        }
        pieces.add(piece);
      }
      else {
        addLinePieces(child, text, base, pieces);
      }
    }

    final Matcher matcher = HTML_TAG.matcher(masked);
    int pieceIndex = 0;
    while (matcher.find()) {
      final boolean closing = !matcher.group(1).isEmpty();
      // Self-closing and void elements neither open nor close a level.
      final boolean empty = !matcher.group(3).isEmpty() || VOID_ELEMENTS.contains(matcher.group(2).toLowerCase());
      if (!closing && empty) continue;
      final int tagStart = base + matcher.start();
      while (pieceIndex < pieces.size() && pieces.get(pieceIndex).myRange.getEndOffset() <= tagStart) pieceIndex++;
      if (pieceIndex == pieces.size()) break;
      final Piece piece = pieces.get(pieceIndex);
      // A tag is counted only in the piece where it starts.
      if (!piece.myRange.contains(tagStart)) continue;
      if (closing) {
        piece.myCloses++;
        // Only a closing tag at the very start of a piece outdents it, and by one level at most:
        // "</li></ul>" closes two and outdents one.
        if (tagStart == piece.myRange.getStartOffset()) piece.myLeadingCloses = 1;
      }
      else {
        piece.myOpens++;
      }
    }

    int depth = 0;
    for (Piece piece : pieces) {
      // At depth 2, a piece starting with "</div>" gets depth 1 and leaves depth 1 for the next.
      piece.myDepth = Math.max(0, depth - piece.myLeadingCloses);
      // Clamped at 0, so stray closers never give a negative indent.
      depth = Math.max(0, depth + piece.myOpens - piece.myCloses);
      piece.myDepthAfter = depth;
    }
    return pieces;
  }

  private static boolean isErbTag(@NotNull ASTNode node) {
    final IElementType type = node.getElementType();
    return type == ERbElementTypes.RHTML_XML_TAG || type == ERbElementTypes.RHTML_COMMENT_ELEMENT;
  }

  /**
   * One piece for each line of the node's text that holds more than whitespace, without the
   * whitespace around it.
   */
  private static void addLinePieces(@NotNull ASTNode node, @NotNull CharSequence text, int base, @NotNull List<Piece> pieces) {
    final TextRange nodeRange = node.getTextRange();
    int lineStart = nodeRange.getStartOffset();
    final int end = nodeRange.getEndOffset();
    while (lineStart < end) {
      int lineEnd = lineStart;
      while (lineEnd < end && text.charAt(lineEnd - base) != '\n') lineEnd++;
      int start = lineStart;
      int stop = lineEnd;
      while (start < stop && Character.isWhitespace(text.charAt(start - base))) start++;
      while (stop > start && Character.isWhitespace(text.charAt(stop - 1 - base))) stop--;
      if (start < stop) {
        pieces.add(new Piece(node, new TextRange(start, stop)));
      }
      // Steps over the newline.
      lineStart = lineEnd + 1;
    }
  }

  /**
   * The nesting that the Ruby code of a tag changes: an end or a closing brace closes a block, a
   * do, an opening brace or a leading if, unless, case, ... opens one, and else, when, rescue, ...
   * stand at the level of their opener.
   */
  private static void addRubyNesting(@NotNull Piece piece, @NotNull String tagText) {
    final String code = getRubyCode(tagText);
    // Closers are checked first, so "end.each do" counts only as a close.
    if (RUBY_CLOSER.matcher(code).find()) {
      piece.myLeadingCloses = 1;
      piece.myCloses = 1;
    }
    else if (RUBY_MIDDLE.matcher(code).find()) {
      // Outdents its own piece but leaves the depth after it unchanged.
      piece.myLeadingCloses = 1;
    }
    else if (RUBY_OPENER_END.matcher(code).find() || RUBY_OPENER_START.matcher(code).find() && !RUBY_END.matcher(code).find()) {
      piece.myOpens = 1;
    }
  }

  /**
   * The code between the delimiters of a tag: "<%= link_to x do %>" gives "link_to x do".
   */
  @NotNull
  private static String getRubyCode(@NotNull String tagText) {
    String code = tagText;
    if (code.startsWith("<%")) code = code.substring(2);
    while (!code.isEmpty() && (code.charAt(0) == '=' || code.charAt(0) == '-')) code = code.substring(1);
    if (code.endsWith("%>")) code = code.substring(0, code.length() - 2);
    // Strips the dash of "-%>".
    if (code.endsWith("-")) code = code.substring(0, code.length() - 1);
    return code.trim();
  }

  /**
   * The counts of one piece: opens and closes change the depth after it, leading closes only its
   * own indent.
   */
  private static final class Piece {
    @NotNull final ASTNode myNode;
    @NotNull final TextRange myRange;
    int myOpens;
    int myCloses;
    int myLeadingCloses;
    int myDepth;
    int myDepthAfter;

    Piece(@NotNull ASTNode node, @NotNull TextRange range) {
      myNode = node;
      myRange = range;
    }
  }
}
