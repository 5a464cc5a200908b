/*
 * Drives the launcher's open, action, diagram and settings commands against the example project
 * and checks the text they print. The host is started and the launcher's pieces are created once,
 * in start, before any test runs. Every test then goes through run, which passes the command and
 * the exit code it expects to LauncherTests.run and returns the captured output. Each assertion
 * passes that whole output as its message, so a failure shows what was actually printed.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The launcher's commands, run from the plug-in's start on the example project. */
class CommandsTest {
  /**
   * The one host that every test in the class shares; set once, in start.
   */
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    // Takes the host that was just started, so it has to follow Host.start.
    Launcher.createAll(host);
  }

  private static String run(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  @Test
  void openHighlightsPuppetThroughItsRegisteredLexerAndHighlighter() {
    // open prints the file type and then one indented line per token: its type, its quoted text
    // and, if it has one, its highlight key.
    String out = run(0, "open", "manifests/init.pp");
    assertTrue(out.startsWith("file type: Puppet\n"), out);
    assertTrue(out.contains("  { '{' PUPPET_BRACES\n"), out);
    assertTrue(out.contains("  DOUBLE_QUOTED_STRING '\"hello\"' PUPPET_STRING\n"), out);
  }

  @Test
  void openHighlightsRubyThroughTheRubyLexer() {
    String out = run(0, "open", "lib/greeter.rb");
    assertTrue(out.startsWith("file type: Ruby\n"), out);
    assertTrue(out.contains("  class 'class' RUBY_KEYWORD\n  white space ' '\n  constant 'Greeter' RUBY_CONSTANT\n"), out);
    assertTrue(out.contains("  instance variable '@name' RUBY_IVAR\n"), out);
    assertFalse(out.contains("failed"), out);
  }

  @Test
  void updateCopyrightPutsTheNoticeOnALineOfItsOwnAfterThePragmaComment() {
    // The action edits lib/version.rb in the shared example project.
    String out = run(0, "action", "UpdateCopyright", "lib/version.rb");
    // Reloading the changed documents puts the shared host's files back for the later tests; the
    // expected notice is built from Year.now(), so it matches in any year.
    LauncherTests.reloadChangedDocuments(host);
    assertTrue(out.endsWith("\n# frozen_string_literal: true\n\n# Copyright (c) " + java.time.Year.now() + "\nVERSION = '1.0'\n"), out);
  }

  @Test
  void actionTakesASelection(@TempDir Path dir) throws IOException {
    // The file is written to a fresh temporary folder, so the rename never touches the example
    // project.
    String file = Files.writeString(dir.resolve("camel.rb"), "someValue = 1\n").toString();
    // Positions are one-based line:column with an exclusive end, so 1:1-1:10 selects columns 1 to
    // 9, the nine letters of someValue.
    String out = run(0, "action", "org.jetbrains.plugins.ruby.ruby.actions.editor.ToggleCamelSnakeCaseAction", file, "1:1-1:10");
    assertTrue(out.endsWith("\nsome_value = 1\n"), out);
  }

  @Test
  void actionOnAFolderMakesTheNamedFileOfTheChosenKind(@TempDir Path dir) {
    // The qualified name Shop::OrderItem becomes the file order_item.rb, holding a module Shop
    // with the class OrderItem nested inside it.
    String out = run(0, "action", "org.jetbrains.plugins.ruby.ruby.actions.CreateRubyClassAction", dir.toString(), "Shop::OrderItem", "Class");
    assertTrue(out.endsWith("/order_item.rb\nmodule Shop\n  class OrderItem\n  end\nend\n"), out);
    // With runShowing the output also carries the dialog's report: asking for an unknown kind,
    // Struct, prints the kinds that are listed, and the command still exits 0.
    out = LauncherTests.runShowing(host, 0, "action", "org.jetbrains.plugins.ruby.ruby.actions.CreateRubyClassAction", dir.toString(), "Cart", "Struct");
    assertTrue(out.endsWith("lists no kind Struct; its kinds: File, Class, Module\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "org.jetbrains.plugins.ruby.module.RubyMineNewProjectAction", dir.toString(), "railsy", "Rails Application");
    // The check that "railsy" is absent shows that nothing was created under that name.
    assertTrue(out.contains("[dialog] New Project lists no kind Rails Application; its kinds: Empty Project, Gem") && !out.contains("railsy"), out);
  }

  @Test
  void newProjectStepListsTheEmptyProjectOnce() {
    String out = run(0, "action", "org.jetbrains.plugins.ruby.module.RubyMineNewProjectStep");
    assertTrue(out.startsWith("Ruby\n  Empty Project\n  Gem\n"), out);
  }

  @Test
  void diagramShowsAClassWithItsAncestorsAndTheModulesTheyInclude() {
    // The position 2:7 in lib/shapes.rb picks the class the diagram is drawn for; the output names
    // it as Square.
    String out = run(0, "diagram", "Ruby", "lib/shapes.rb", "2:7");
    assertTrue(out.startsWith("Ruby Class Diagram of Square:\n"), out);
    assertTrue(out.contains("\n  edge Object -> Kernel: REALIZATION, dashed\n  edge Square -> Object: REALIZATION\n  node BasicObject\n"), out);
  }

  @Test
  void settingsOpensAPageThatItsProviderMakes() {
    String out = run(0, "settings", "Ruby Profiler Configuration Type");
    // Output is the page's title, its label, and then "applied" once the page has been applied.
    assertTrue(out.endsWith("settings page: Ruby Profiler Configuration Type\n  label: rbspy\napplied\n"), out);
  }
}
