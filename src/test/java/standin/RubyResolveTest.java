/*
 * Starts a host on the example project, runs the launcher's resolve and complete commands, and
 * checks the element, reference and target lines or the completion items they print. A position is
 * either line:column or a bare offset into the file. Files made in a temporary folder are passed
 * by absolute path. Two tests query the plug-in's name indexes directly. One test edits
 * greeter.rb's document in memory, commits it so the indexes follow, and then puts the text back.
 */
package standin;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.stubs.StubIndex;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Resolve across the example's files and completion, from the plug-in's start, and the indexes they rest on. */
class RubyResolveTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /**
   * Fails on a nonzero exit and shows what was printed.
   */
  private static String run(String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void methodCallResolvesToItsDefinitionInAnotherFile() {
    String out = run("resolve", "lib/app.rb", "4:14");
    assertTrue(out.contains("element: identifier 'greet' in app.rb at 72\nreference: greet\n"), out);
    assertTrue(out.contains("target: method 'def greet(greeting = \"Hello\")"), out);
    assertTrue(out.endsWith(" in greeter.rb at 160\n"), out);
  }

  @Test
  void constantResolvesToTheClass() {
    String out = run("resolve", "lib/app.rb", "3:11");
    assertTrue(out.contains("target: class 'class Greeter\\n"), out);
    assertTrue(out.endsWith(" in greeter.rb at 78\n"), out);
  }

  @Test
  void completionAfterTheDotOffersTheMethodsOfTheInferredClass() {
    List<String> items = List.of(run("complete", "lib/app.rb", "72").split("\n"));
    assertTrue(items.contains("greet") && items.contains("name"), items.toString());
  }

  @Test
  void callsResolveAndCompleteByTheTypeOfTheirReceiver() {
    String out = run("resolve", "lib/crate.rb", "26:22");
    // Splitting on "target:" gives two pieces only when exactly one target is printed, so a call
    // that resolves to several methods fails.
    assertTrue(out.contains("target: method 'def initialize; end'") && out.split("target:").length == 2, out);
    out = run("resolve", "lib/crate.rb", "28:24");
    assertTrue(out.contains("target: method 'def pack(items)") && out.split("target:").length == 2, out);
    List<String> items = List.of(run("complete", "lib/crate.rb", "27:7").split("\n"));
    // The items follow the receiver's type: pack is offered, while make_one and sqrt are not.
    assertTrue(items.contains("pack") && !items.contains("make_one") && !items.contains("sqrt"), items.toString());
  }

  @Test
  void aReferenceCompletesForItsTextUpToTheCaret() {
    // Only the text before column 8 counts, and @name is the single item printed.
    assertEquals("@name\n", run("complete", "lib/greeter.rb", "6:8"));
  }

  @Test
  void aRequiredPathCompletesToTheFilesBesideIt() {
    // A whole line must read greeter, without the .rb.
    assertTrue(run("complete", "lib/app.rb", "1:22").lines().anyMatch("greeter"::equals));
  }

  @Test
  void aPrefixMatchesItsFirstLetterInItsCase(@TempDir Path dir) throws IOException {
    // Column 3 is after both letters, so the prefix is pr.
    List<String> items = run("complete", Files.writeString(dir.resolve("pr.rb"), "pr\n").toString(), "1:3").lines().toList();
    assertTrue(items.contains("print") && items.stream().allMatch(item -> item.startsWith("pr")), items.toString());  // not Proc
  }

  @Test
  void superWithNothingToCallResolvesToNothingAndTheOperatorAfterItIsNotTaken(@TempDir Path dir) throws IOException {
    String file = Files.writeString(dir.resolve("sup.rb"), "class A\n  def f\n    super + \"x\"\n  end\nend\n").toString();
    String out = run("resolve", file, "3:6");
    // super resolves to nothing, and its reference ends before the + that follows.
    assertTrue(out.endsWith("reference: super\ntarget: none\n"), out);
  }

  @Test
  void aChosenItemIsInsertedAndItsInsertHandlerRuns(@TempDir Path dir) throws IOException {
    String file = Files.writeString(dir.resolve("kw.rb"), "x = 1\nwhi\n").toString();
    // The fourth argument names the item to insert. The printed text is the file afterwards, with
    // the space after while added by the insert handler.
    assertEquals("x = 1\nwhile \n", run("complete", file, "2:4", "while"));
  }

  @Test
  void indexesFindDeclarationsByNameAndNothingForAnUnknownName() {
    // Declarations are mapped to their file names, so the check reads greet as declared in
    // greeter.rb only.
    List<String> methods = RubyMethodNameIndex.find(host.project, "greet", null).stream().map(m -> m.getContainingFile().getName()).toList();
    assertEquals(List.of("greeter.rb"), methods);
    assertEquals(1, StubIndex.getElements(RubyClassModuleNameIndex.KEY, "Greeter", host.project, null, RElementWithFQN.class).size());
    // This holds in any test order, since the edit test below puts greeter.rb's text back.
    assertTrue(RubyMethodNameIndex.find(host.project, "farewell", null).isEmpty());
  }

  @Test
  void indexFollowsAnEditOfTheFile() {
    PsiFile file = PsiManager.getInstance(host.project).findFile(LocalFileSystem.getInstance().findFileByPath(Path.of("example/lib/greeter.rb").toAbsolutePath().toString()));
    Document document = PsiDocumentManager.getInstance(host.project).getDocument(file);
    String text = document.getText();
    try {
      // replace changes every "def greet(" in the text.
      document.setText(text.replace("def greet(", "def farewell("));
      // Committed so that PSI and the index see the new text before the queries.
      PsiDocumentManager.getInstance(host.project).commitDocument(document);
      assertEquals(1, RubyMethodNameIndex.find(host.project, "farewell", null).size());
      assertTrue(RubyMethodNameIndex.find(host.project, "greet", null).isEmpty());
    }
    finally {
      // The file on disk never changes, so without this restore the other tests in the class would
      // keep finding farewell.
      document.setText(text);
      PsiDocumentManager.getInstance(host.project).commitDocument(document);
    }
  }
}
