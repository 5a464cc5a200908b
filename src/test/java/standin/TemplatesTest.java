/*
 * Checks the ERB, HAML, Slim and EPP template support: files of the example project or written to
 * a temporary folder are opened, resolved, completed and formatted through the launcher, and the
 * token and tree dumps are read. Some tests work in process instead: they relex Slim text from the
 * middle, run the paste preprocessors or the Backspace handlers on editors made over temporary
 * files. All tests share one host, started before the class runs, and one folder, dir.
 */
package standin;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.plugins.slim.SlimFileType;
import org.jetbrains.plugins.slim.SlimLanguage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The template languages (ERB, HAML, Slim, EPP) opened and formatted from the plug-in's start. */
class TemplatesTest {
  private static Host host;
  @TempDir static Path dir;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  private static String run(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  /**
   * Writes the text into the shared folder and returns the absolute path, which commands take
   * instead of a project path.
   */
  private static String file(String name, String text) throws IOException {
    return Files.writeString(dir.resolve(name), text).toString();
  }

  @Test
  void openErbLayersRubyTokensAndBuildsTheErbHtmlAndRubyTrees() {
    String out = run(0, "open", "app/views/greetings/show.html.erb");
    assertTrue(out.startsWith("file type: RHTML\n"), out);
    // Ruby tokens such as the Greeter constant appear in the same token list as the ERB start
    // marker.
    assertTrue(out.contains("  <%= '<%=' RHTML_EXPRESSION_START_ID\n  white space ' '\n  constant 'Greeter' RUBY_CONSTANT\n"), out);
    // Tree lines show each element with its (start,end) offsets; the <%= ... %> tag spans 41 to
    // 72.
    assertTrue(out.contains("    RHTML_XML_TAG (41,72)\n      <%= (41,44) '<%='\n      RUBY_CODE_CHARACTERS (44,70)"), out);
    // Each language of the view gets its own tree, HTML first, then Ruby.
    assertTrue(out.contains("PSI (HTML):\n  ERB_TEMPLATE_DATA (0,94)\n    HTML_DOCUMENT (0,93)\n      HTML_TAG (0,93)\n"), out);
    assertTrue(out.contains("          RHTML_INJECTION_IN_HTML (41,72) '<%= Greeter.new(@name).greet %>'\n"), out);
    assertTrue(out.contains("PSI (ruby):\n  RUBY_CODE_IN_ERB_ROOT (0,94)\n"), out);
    assertTrue(out.contains("      if statement (26,83)\n"), out);
    // A clean view must give no error element and no failure line.
    assertFalse(out.contains("ERROR_ELEMENT") || out.contains("failed"), out);
  }

  @Test
  void openHamlNestsTagsByIndentAndBuildsTheRubyTree() {
    String out = run(0, "open", "app/views/greetings/index.html.haml");
    assertTrue(out.startsWith("file type: Haml\n"), out);
    assertTrue(out.contains("  TAG '%p' HAML_TAG\n  RUBY_CODE_MARKER '=' HAML_CODE_MARKER\n  WHITE_SPACE ' '\n  constant 'Greeter' RUBY_CONSTANT\n"), out);
    assertTrue(out.contains("  HAML_FILE (0,60)\n    HAML_TAG (0,60)\n"), out);
    // The %p tag under the first tag begins at offset 31 and is nested in it by indent.
    assertTrue(out.contains("      HAML_TAG (31,60)\n        TAG (31,33) '%p'\n"), out);
    // The if's body is the code indented under it, with no end.
    assertTrue(out.contains("      if statement (18,60)\n"), out);
    assertFalse(out.contains("ERROR_ELEMENT") || out.contains("failed"), out);
  }

  @Test
  void openSlimHighlightsItsTokensAndTheRubyInThemAndBuildsTheRubyTree() {
    String out = run(0, "open", "app/views/greetings/list.html.slim");
    assertTrue(out.startsWith("file type: Slim\n"), out);
    // The '-' marker is followed by the Ruby if keyword, highlighted as Ruby inside the Slim token
    // list.
    assertTrue(out.contains("  Control code start '-' SLIM_CODE_MARKER\n  WHITE_SPACE ' '\n  if 'if' RUBY_KEYWORD\n"), out);
    assertTrue(out.contains("      Slim Tag (0,59)\n        XML_NAME (0,3) 'div'\n"), out);
    assertTrue(out.contains("PSI (ruby):\n  RUBY_CODE_IN_SLIM_ROOT (0,59)\n    Ruby Slim Compound statement (0,59)\n"), out);
    assertTrue(out.contains("                        RUBY_IN_SLIM_CODE (34,58)\n                          compound statement (34,58)\n"), out);
    assertFalse(out.contains("failed"), out);
  }

  @Test
  void rubyInErbHamlAndSlimViewsResolvesAndCompletes() {
    // Each entry gives the view, the position to resolve and the position to complete; all three
    // must reach the greet method at offset 160 of greeter.rb.
    for (String view : List.of("show.html.erb 3:28 3:32", "index.html.haml 3:29 3:33", "list.html.slim 3:29 3:33")) {
      String[] at = view.split(" ");
      String resolved = run(0, "resolve", "app/views/greetings/" + at[0], at[1]);
      assertTrue(resolved.contains("reference: greet\ntarget: method 'def greet(") && resolved.endsWith(" in greeter.rb at 160\n"), resolved);
      // Completion must offer greet as a whole line of the output.
      assertTrue(run(0, "complete", "app/views/greetings/" + at[0], at[2]).lines().anyMatch("greet"::equals), view);
    }
  }

  @Test
  void slimHighlightingRelexedAfterAnEditMatchesTheWholeText() {
    Lexer lexer = SyntaxHighlighterFactory.getSyntaxHighlighter(SlimLanguage.INSTANCE, host.project, null).getHighlightingLexer();
    // text with | where the edit inserts, and the inserted text: in a filter block, into it after blank lines, an else branch
    for (String[] edit : new String[][]{{"javascript:\n  var a;\n  var |b;\np x\n", "c"}, {"javascript:\n  a;\n\n\n|p x\n", "  "},
                                        {"- if a\n  p 1\n- |\n", "else"}}) {
      // before is the text without the marker; after is before with the insert placed where the
      // marker was.
      int at = edit[0].indexOf('|');
      String before = edit[0].replace("|", ""), after = before.substring(0, at) + edit[1] + before.substring(at);
      // as the editor does: back two tokens from the change, then to a token in the initial state, and lex again from there
      List<int[]> old = tokens(lexer, before, 0);
      // Finds the last token that starts at or before the edit, steps back two tokens, then steps
      // back further to a token whose state is 0, or to the first token.
      int i = 0;
      while (i + 1 < old.size() && old.get(i + 1)[0] <= at) i++;
      for (i = Math.max(0, i - 2); i > 0 && old.get(i)[1] != 0; ) i--;
      int from = old.get(i)[0];
      List<String> whole = new ArrayList<>(), again = new ArrayList<>();
      // whole keeps the full relex's tokens from that point on; again relexes from that point in
      // state 0; the two lists compare token start and type only.
      for (int[] token : tokens(lexer, after, 0)) if (token[0] >= from) whole.add(token[0] + " " + token[2]);
      for (int[] token : tokens(lexer, after, from)) again.add(token[0] + " " + token[2]);
      assertEquals(whole, again, after);
    }
  }

  /** Start, state and type (as a number) of each token from an offset on. */
  private static List<int[]> tokens(Lexer lexer, String text, int from) {
    List<int[]> result = new ArrayList<>();
    // Lexing starts in state 0 and stops when the token type turns null at the end of the text.
    for (lexer.start(text, from, text.length(), 0); lexer.getTokenType() != null; lexer.advance()) {
      result.add(new int[]{lexer.getTokenStart(), lexer.getState(), lexer.getTokenType().getIndex()});
    }
    return result;
  }

  @Test
  void slimPasteKeepsTheLastLineBreakAndIndentsWithTabs() throws IOException {
    // The Slim indent options are changed for each case and set back to spaces after the
    // preprocessors have run.
    CommonCodeStyleSettings.IndentOptions options = CodeStyle.getSettings(host.project).getIndentOptions(SlimFileType.SLIM);
    // file text with | at the caret, pasted text, tabs on, what the paste inserts
    String[][] pastes = {{"div\n  |p x\n", "a\n  b\n", "false", "a\n    b\n"}, {"|p x\n", "\n", "false", "\n"},
                         {"div\n\tp\n\t\t|\n", "\tspan a\n\t\tb\n", "true", "\tspan a\n\t\t\t\tb\n"}};
    for (int i = 0; i < pastes.length; i++) {
      String[] paste = pastes[i];
      PsiFile file = PsiManager.getInstance(host.project).findFile(LocalFileSystem.getInstance().findFileByPath(file("paste" + i + ".slim", paste[0].replace("|", ""))));
      Editor editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(host.project).getDocument(file), host.project);
      editor.getCaretModel().moveToOffset(paste[0].indexOf('|'));
      options.USE_TAB_CHARACTER = Boolean.parseBoolean(paste[2]);
      String text = paste[1];
      // Every registered paste preprocessor runs in turn, each on the previous one's result.
      for (CopyPastePreProcessor processor : host.<CopyPastePreProcessor>extensions("com.intellij.copyPastePreProcessor")) {
        text = processor.preprocessOnPaste(host.project, file, editor, text, null);
      }
      // Reset before the assertion, so that a failing case does not leave tabs on for later tests.
      options.USE_TAB_CHARACTER = false;
      assertEquals(paste[3], text, paste[0]);
    }
  }

  @Test
  void openEppHighlightsMarkersAndPuppetCode() {
    String out = run(0, "open", "templates/motd.epp");
    assertTrue(out.startsWith("file type: EPP file\n"), out);
    // The <%= marker and the Puppet variable $name are highlighted in the EPP token list.
    assertTrue(out.contains("  %< '<%=' DEFAULT_ATTRIBUTE\n  WHITE_SPACE ' '\n  VARIABLE '$name' PUPPET_VARIABLE\n"), out);
    assertTrue(out.contains("  EPP_TEMPLATE_BLOCK '\\nWelcome, '\n"), out);
    assertTrue(out.contains("    VARIABLE_WRAPPER (38,43)\n"), out);
    assertFalse(out.contains("failed"), out);
  }

  @Test
  void eppBackspaceAfterAnOpenersPercentOrPipeTakesItAndItsPartnerOnly() throws IOException {
    // text with ^ at the caret, the character that Backspace deletes, the text after
    String[][] cases = {{"<%^  %>x", "%", "<  x"}, {"<%|^ $x |%>x", "|", "<% $x %>x"}};
    // In the first case, deleting the opener's % also takes the %> of the closer, leaving "<  x";
    // in the second, deleting the pipe takes only the other pipe and leaves both markers.
    for (int i = 0; i < cases.length; i++) {
      String[] edit = cases[i];
      PsiFile file = PsiManager.getInstance(host.project).findFile(LocalFileSystem.getInstance().findFileByPath(file("back" + i + ".epp", edit[0].replace("^", ""))));
      Editor editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(host.project).getDocument(file), host.project);
      editor.getCaretModel().moveToOffset(edit[0].indexOf('^'));
      // as the host's Backspace goes: the delegates before, the character before the caret, the delegates after
      List<BackspaceHandlerDelegate> delegates = host.extensions("com.intellij.backspaceHandlerDelegate");
      char c = edit[1].charAt(0);
      // The delegates and the Backspace handler change the document, so all of them run inside one
      // write command.
      WriteCommandAction.runWriteCommandAction(host.project, () -> {
        delegates.forEach(delegate -> delegate.beforeCharDeleted(c, file, editor));
        EditorActionManager.getInstance().getActionHandler("EditorBackSpace").execute(editor, editor.getCaretModel().getCurrentCaret(), null);
        delegates.forEach(delegate -> delegate.charDeleted(c, file, editor));
      });
      assertEquals(edit[2], editor.getDocument().getText(), edit[0]);
    }
  }

  @Test
  void openListsABrokenViewsParseErrorAndTheProblemsOfItsRubyCode() throws IOException {
    // The unclosed x.size( call ends at offset 31 and the space at 32 is where the parser wants
    // ')'; "plain" also trips the quoted-strings inspection.
    String out = run(0, "open", file("broken.html.erb", "<% x = \"plain\" %>\n<p><%= x.size( %></p>\n"));
    assertTrue(out.contains("\nERROR 32-32: [RUBY] ')' expected\n"), out);
    assertTrue(out.contains("\nRubyQuotedStrings line 1: Double-quoted string has no interpolation or escapes\n"), out);
    // a Slim view's Ruby tree holds its Slim tree too: the error shows once
    out = run(0, "open", file("broken.html.slim", "p[class=\"a\" !]\n"));
    // Splitting with limit -1 keeps trailing parts, so the part count minus one is the number of
    // times the error line appears.
    assertEquals(1, out.split("\nERROR 11-11: Unexpected character\n", -1).length - 1, out);
  }

  @Test
  void formatErbIndentsHtmlElementsAndRubyBlocks() throws IOException {
    // A copy: the command leaves the view's document reformatted for the tests that follow.
    String copy = file("show.html.erb", Files.readString(Path.of("example/app/views/greetings/show.html.erb")));
    assertEquals("""
                   <div class="greeting">
                     <% if @name %>
                       <p><%= Greeter.new(@name).greet %></p>
                     <% end %>
                   </div>
                   """, run(0, "format", copy));
  }

  @Test
  void erbFormatterNesting() throws IOException {
    // A do block and an if open a level; else and end stand at their opener's; void and closed elements open none.
    String path = file("list.html.erb", """
      <ul>
      <% @items.each do |item| %>
      <li><%= item %><br></li>
      <% if item.ok? %>
      <b>ok</b>
      <% else %>
      <i>no</i>
      <% end %>
      <% end %>
      </ul>
      <%# a comment %>
      """);
    assertEquals("""
                   <ul>
                     <% @items.each do |item| %>
                       <li><%= item %><br></li>
                       <% if item.ok? %>
                         <b>ok</b>
                       <% else %>
                         <i>no</i>
                       <% end %>
                     <% end %>
                   </ul>
                   <%# a comment %>
                   """, run(0, "format", path));
  }

  @Test
  void erbTags() throws IOException {
    // A comment tag, a tag trimmed with <%- and -%>, a raw <%== output tag, and a final <% that is
    // never closed.
    String out = run(0, "open", file("tags.html.erb", "<%# c %><%- x = 1 -%>\n<%== raw %><% open"));
    assertTrue(out.contains("  <%# '<%#' RHTML_COMMENT_ID\n  ERB_COMMENT_CHARACTERS ' c ' RHTML_COMMENT_ID\n"), out);
    assertTrue(out.contains("  - '-' RHTML_OMIT_NEW_LINE_ID\n"), out);
    assertTrue(out.contains("  <%== '<%==' RHTML_EXPRESSION_START_ID\n"), out);
    // A tag that is never closed is an error of the ERB tree.
    assertTrue(out.contains("ERROR_ELEMENT"), out);
  }
}
