/*
 * Runs intention, quickfix, open and refactor commands through the launcher and matches the text
 * they print. The commands work on the example's Ruby files or on small files written to temporary
 * folders. host is started once, and after each test the documents changed by the commands are
 * reloaded from disk so that no test sees another's edits. Commands that apply are expected to
 * exit 0; those that are refused exit 1 with a message.
 */
package standin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Intentions and refactorings of Ruby code at a caret or on a selection, from the plug-in's start (example/lib/shapes.rb). */
class IntentionsAndRefactoringsTest {
  /**
   * Shared by all tests; only the documents it holds change, and reload resets them after each
   * test.
   */
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /** The commands change the documents, not the files: each test starts from the files' text. */
  @AfterEach
  void reload() {
    // Without this, a later test would run on text that an earlier command had already changed.
    LauncherTests.reloadChangedDocuments(host);
  }

  private static String run(int expectedExit, String... command) {
    // Returns the command's output; the shown assertions match in it the text after the command's
    // change.
    return LauncherTests.run(host, expectedExit, command);
  }

  @Test
  void intentionsChangeTheCodeAsTheySay() {
    // There is no reload between these calls, so each intention runs on the document that the
    // previous one changed.
    String out = run(0, "intention", "StringToSymbolIntention", "lib/shapes.rb", "12:16");
    assertTrue(out.contains("    if kind == :short\n      label = \"square\"\n"), out);
    out = run(0, "intention", "DoToBracesIntention", "lib/shapes.rb", "17:16");
    assertTrue(out.contains("    [1, 2].each { |n| puts n }\n    puts"), out);
    out = run(0, "intention", "IfToTernaryOperatorIntention", "lib/shapes.rb", "12:5");
    // The expected text keeps :short, which only the first intention made.
    assertTrue(out.contains("    (kind == :short) ? label = \"square\" : label = "), out);
    // Resets the document so the block extraction starts from the file's text, not from the edits
    // above.
    LauncherTests.reloadChangedDocuments(host);
    out = run(0, "intention", "RubyExtractBlockToMethodIntention", "lib/shapes.rb", "18:7");
    assertTrue(out.contains("    [1, 2].each(&method(:method_name))\n") && out.contains("  def method_name(n)\n    puts n\n  end\n"), out);
    // Works on crate.rb, which none of the earlier calls touched.
    out = run(0, "intention", "DemorgansIntention", "lib/crate.rb", "20:28");
    assertTrue(out.contains("      return 0 if !count || !note\n"), out);
  }

  @Test
  void stringSumToSubstitutionKeepsTheValueOfSingleQuotedText(@TempDir Path dir) throws IOException {
    // "#{" and an escaped backslash of single quotes get no new meaning in double quotes
    String file = Files.writeString(dir.resolve("sum.rb"), "x = 1\ns = 'a #{b} \\\\c' + x\n").toString();
    // Single-quoted 'a #{b} \\c' + x becomes "a \#{b} \\c#{x}": the #{ is escaped, the doubled
    // backslash stays and x becomes an interpolation. The whole file's text is compared.
    assertEquals("x = 1\ns = \"a \\#{b} \\\\c#{x}\"\n", run(0, "intention", "StringSumToSubstitutionIntention", file, "2:14"));
  }

  @Test
  void quickFixOfAListedProblemChangesTheCode(@TempDir Path dir) throws IOException {
    // A double-quoted string with nothing to interpolate, and a method for the naming check below.
    String file = Files.writeString(dir.resolve("quotes.rb"), "x = \"plain\"\ndef f\nend\n").toString();
    String out = run(0, "open", file);
    // open lists each problem with its inspection id, its line and the fixes on offer.
    assertTrue(out.contains("\nRubyQuotedStrings line 1: Double-quoted string has no interpolation or escapes\n  fix: Convert to single-quoted string\n"), out);
    // The quickfix command takes the inspection id, the file and the problem's line, and prints
    // the whole new text.
    out = run(0, "quickfix", "RubyQuotedStrings", file, "1");
    assertEquals("x = 'plain'\ndef f\nend\n", out);
    // the fixes that the editor offers: its inspections run on the fly
    out = run(0, "quickfix", "RubyInstanceMethodNamingConvention", file, "2", "Rename", "fetch");
    assertEquals("x = 'plain'\ndef fetch\nend\n", out);
    // a hex or unicode escape would change in single quotes: such a string is not reported
    file = Files.writeString(dir.resolve("escapes.rb"), "x = \"\\x41\"\ny = \"\\u00e9\"\n").toString();
    out = run(0, "open", file);
    assertFalse(out.contains("RubyQuotedStrings"), out);
    // parameters on the line after "(" or after a receiver have their parentheses; empty ones are removed
    file = Files.writeString(dir.resolve("defs.rb"), "def pair(\n  a\n)\n  a\nend\ndef none(\n)\n  1\nend\ndef two(\n  )\n  2\nend\ndef self.build(name)\nend\ndef self.plain()\nend\n").toString();
    out = run(0, "open", file);
    // None of these definitions is reported as lacking parentheses.
    assertFalse(out.contains("Method definition without parentheses"), out);
    out = run(0, "quickfix", "RubyDefParentheses", file, "6");
    // Fixing def none( removes both parentheses and leaves the closing one's line empty.
    assertEquals("def pair(\n  a\n)\n  a\nend\ndef none\n\n  1\nend\ndef two(\n  )\n  2\nend\ndef self.build(name)\nend\ndef self.plain()\nend\n", out);
    out = run(0, "quickfix", "RubyDefParentheses", file, "10");
    // The indented "  )" leaves its two spaces behind.
    assertTrue(out.contains("\nend\ndef two\n  \n  2\nend\ndef self.build(name)\n"), out);
    out = run(0, "quickfix", "RubyDefParentheses", file, "16");
    // The empty () after self.plain is removed, while self.build keeps its parameter list.
    assertTrue(out.endsWith("\nend\ndef self.build(name)\nend\ndef self.plain\nend\n"), out);
    // the words literal takes delimiters that no element holds
    file = Files.writeString(dir.resolve("words.rb"), "x = ['a)', 'b']\n").toString();
    // An element holds ")", so the fix picks braces.
    assertEquals("x = %w{a) b}\n", run(0, "quickfix", "RubyLiteralArray", file, "1"));
    // an unused parameter goes to its field before the method's statements, which keep the method's value
    file = Files.writeString(dir.resolve("point.rb"), "class Point\n  def initialize(x)\n    puts 1\n  end\nend\n").toString();
    out = run(0, "quickfix", "RubyUnusedLocalVariable", file, "2");
    // @x = x is put before puts 1, so puts 1 stays the last statement and still gives the method's
    // value.
    assertEquals("class Point\n  def initialize(x)\n    @x = x\n    puts 1\n  end\nend\n", out);
    // a longer variable that begins with the flagged one's name keeps its braceless form
    file = Files.writeString(dir.resolve("ivars.rb"), "@a = 1\n@ab = 2\ns = \"#@a #@ab\"\n").toString();
    // Only @a gets braces; #@ab is left as it was although its name begins with @a.
    assertEquals("@a = 1\n@ab = 2\ns = \"#{@a} #@ab\"\n", run(0, "quickfix", "RubyInstanceVariableToString", file, "3"));
  }

  @Test
  void renameOfAMethodRenamesItsCallsInAnotherFile() {
    // The output shows each changed file, report.rb under its own "--- " header.
    String out = run(0, "refactor", "rename", "lib/shapes.rb", "7:9", "surface");
    assertTrue(out.contains("  def surface\n"), out);
    assertTrue(out.contains("puts \"#{label}: #{surface}\""), out);
    assertTrue(out.contains("--- report.rb\n"), out);
    assertTrue(out.contains("puts square.surface\n"), out);
    // The output must not contain "area" anywhere.
    assertFalse(out.contains("area"), out);
  }

  @Test
  void extractMethodMakesAMethodFromTheSelectionAndCallsIt() {
    // The selection is a start-end range; the new method is named print_numbers.
    String out = run(0, "refactor", "extract-method", "lib/shapes.rb", "17:5-19:8", "print_numbers");
    assertTrue(out.contains("    end\n    print_numbers\n    puts"), out);
    // The new method goes under a private section at the end of the class, and the selection is
    // replaced by a call.
    assertTrue(out.contains("  end\n\n  private\n\n  def print_numbers\n    [1, 2].each do |n|\n      puts n\n    end\n  end\n\nend\n"), out);
  }

  @Test
  void introduceVariableNamesTheSelectedExpressionBeforeItsStatement() {
    String out = run(0, "refactor", "introduce-variable", "lib/shapes.rb", "15:15-15:40", "text");
    // The variable is assigned on its own line inside the else branch, just before the statement
    // that used the expression.
    assertTrue(out.contains("    else\n      text = \"square of side #{@side}\"\n      label = text\n    end\n"), out);
  }

  @Test
  void introduceConstantNamesTheSelectedTokenAboveItsMethod() {
    String out = run(0, "refactor", "introduce-constant", "lib/vehicles.rb", "19:21-19:22", "LIMIT");
    // The constant is defined above def size and the literal in the comparison is replaced by
    // LIMIT.
    assertTrue(out.contains("  LIMIT = 4\n\n  def size\n    kind = @seats > LIMIT ? "), out);
  }

  @Test
  void introduceParameterPassesTheExpressionFromTheCalls() {
    String out = run(0, "refactor", "introduce-parameter", "lib/vehicles.rb", "15:5-15:11", "sound");
    // honk gains the parameter and its body becomes that parameter.
    assertTrue(out.contains("  def honk(sound)\n    sound\n  end\n"), out);
    // The call site now passes the expression that used to be in the body.
    assertTrue(out.contains("puts Car.new(\"VW\", 5).honk(\"beep\")\n"), out);
  }

  @Test
  void pullUpMovesTheNamedMethodToTheSuperclass() {
    String out = run(0, "refactor", "pull-up", "lib/vehicles.rb", "14:5", "honk");
    // honk now ends the superclass; the second check shows the subclass's constructor followed
    // directly by size.
    assertTrue(out.contains("    4\n  end\n\n  def honk\n    \"beep\"\n  end\nend\n"), out);
    assertTrue(out.contains("    @seats = seats\n  end\n\n  def size\n"), out);
  }

  @Test
  void extractSuperclassPutsANewClassWithTheNamedMethodAboveTheClass() {
    String out = run(0, "refactor", "extract-superclass", "lib/vehicles.rb", "14:5", "Machine", "honk");
    // Machine is inserted between Vehicle and Car and takes honk.
    assertTrue(out.contains("end\n\nclass Machine < Vehicle\n  def honk\n    \"beep\"\n  end\nend\n\nclass Car < Machine\n"), out);
    // honk is no longer in the subclass.
    assertFalse(out.contains("end\n\n  def honk"), out);
  }

  @Test
  void refusedWhereTheyDoNotApply() {
    assertTrue(run(1, "intention", "StringToSymbolIntention", "lib/shapes.rb", "3:3").contains("is not available here"));
    // A name beginning with a digit and a Ruby keyword are both refused as names.
    assertTrue(run(1, "refactor", "rename", "lib/shapes.rb", "7:9", "2nd").contains("'2nd' is not a valid name"));
    assertTrue(run(1, "refactor", "rename", "lib/shapes.rb", "7:9", "def").contains("'def' is not a valid name"));
    assertTrue(run(1, "refactor", "extract-method", "lib/shapes.rb", "12:8-13:9", "half").contains("changed nothing"));
    // The keyword end is refused as a variable name; the message says nothing changed.
    assertTrue(run(1, "refactor", "introduce-variable", "lib/shapes.rb", "15:15-15:40", "end").contains("changed nothing"));
    // A method name other than honk makes pull-up change nothing.
    assertTrue(run(1, "refactor", "pull-up", "lib/vehicles.rb", "14:5", "horn").contains("changed nothing"));
  }
}
