/*
 * Runs intentions, an extract-method refactoring and a generate action on the example project's
 * shapes.rb and vehicles.rb, and checks that the code they insert or replace is indented to fit
 * where it lands. run captures the output as UTF-8 and requires exit code 0. reload after each
 * test puts back the files the commands changed, so each test starts from the example's text. The
 * last test first edits the document directly, to show that only the range the intention changed
 * is reformatted.
 */
package standin;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.psi.PsiDocumentManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Code that intentions and refactorings add or replace is formatted into place when their command ends (example/lib/shapes.rb). */
class FormattingAfterEditsTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  @AfterEach
  void reload() {
    LauncherTests.reloadChangedDocuments(host);
  }

  private static String run(String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void anIntentionsResultIsFormatted() {
    // The do-block at 17:16 becomes braces, and the one-line result keeps its method's
    // indentation.
    String out = run("intention", "DoToBracesIntention", "lib/shapes.rb", "17:16");
    assertTrue(out.contains("    [1, 2].each { |n| puts n }\n    puts"), out);
  }

  @Test
  void anExtractedMethodIsIndentedInItsClass() {
    // The range 17:5-19:8 covers the block; it becomes a private method print_numbers, indented
    // inside its class.
    String out = run("refactor", "extract-method", "lib/shapes.rb", "17:5-19:8", "print_numbers");
    assertTrue(out.contains("\n  private\n\n  def print_numbers\n    [1, 2].each do |n|\n      puts n\n    end\n  end\n"), out);
  }

  @Test
  void generatedReadersGoIndentedIntoOneDeclaration() {
    String out = run("action", "org.jetbrains.plugins.ruby.ruby.actions.generate.RubyGenerateReaderAction", "lib/vehicles.rb", "9:3");
    // Both readers go into one attr_reader line at the class body's indentation.
    assertTrue(out.contains("class Car < Vehicle\n  attr_reader :seats, :make\n  def initialize"), out);
  }

  @Test
  void anIfMadeFromATernaryStartsWhereTheTernaryDid() {
    String out = run("intention", "TernaryOperatorToIfIntention", "lib/vehicles.rb", "19:21");
    // The branches of the new if are aligned under it, starting where the ternary was, after "kind
    // = ".
    assertTrue(out.contains("    kind = if @seats > 4\n             \"big\" else"), out);
    assertTrue(out.contains("\n           end\n    kind\n"), out);
  }

  @Test
  void onlyTheChangedRangeIsReformatted() {
    // getLineStartOffset counts lines from zero, so 7 is the file's eighth line.
    Document document = FileDocumentManager.getInstance().getDocument(host.project.getBaseDir().findFileByRelativePath("lib/shapes.rb"));
    int line = document.getLineStartOffset(7);
    // Deletes that line's first four characters; document edits must run inside a write command,
    // and the commit brings the PSI up to date before the intention runs.
    WriteCommandAction.runWriteCommandAction(host.project, () -> document.replaceString(line, line + 4, ""));
    PsiDocumentManager.getInstance(host.project).commitDocument(document);
    String out = run("intention", "DoToBracesIntention", "lib/shapes.rb", "17:16");
    // The body line stays at column one after the intention runs, so the formatting did not reach
    // outside the range the intention changed.
    assertTrue(out.contains("  def area\n@side * @side\n  end\n"), out);
    assertTrue(out.contains("    [1, 2].each { |n| puts n }\n"), out);
  }
}
