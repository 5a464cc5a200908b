package standin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the host does at the editor's caret, from the plug-in's start: its actions, the gutter, breadcrumbs, live and postfix templates. */
class EditorActionsTest {
  @TempDir static Path dir;
  private static Host host;

  @BeforeAll
  static void start() throws IOException {
    Files.createDirectories(dir.resolve("lib"));
    Files.createDirectories(dir.resolve("spec"));
    Files.writeString(dir.resolve("lib/shapes.rb"), "class Shape\n  def area\n    0\n  end\nend\n\nclass Square < Shape\n  def area\n"
                                                     + "    super + 1\n  end\nend\n\ns = Square.new\nputs s.area\n");
    Files.writeString(dir.resolve("lib/box.rb"), "class Box\n  ea\n  def open(lid)\n    lid.if\n  end\nend\n");
    // what marks a project where RSpec is loaded
    Files.writeString(dir.resolve("lib/rspec_core.rb"), "module RSpec\n  module Core\n    class ExampleGroup\n    end\n  end\nend\n");
    Files.writeString(dir.resolve("spec/sum_spec.rb"),
                      "describe 'Sum' do\n  it 'adds' do\n    sum = 1 + 2\n    expect(sum).to eq(3)\n  end\nend\n");
    host = Host.start(dir);
    Launcher.createAll(host);
  }

  @AfterEach
  void reload() {
    LauncherTests.reloadChangedDocuments(host);
  }

  @Test
  void findUsagesDocumentationGoToSuperLineMarkersAndBreadcrumbsShowWhatTheirProvidersGive() {
    String out = LauncherTests.runShowing(host, 0, "action", "FindUsages", "lib/shapes.rb", "8:7");
    assertTrue(out.contains("[usages] of area of class Square: 2\n  lib/shapes.rb:14:8  puts s.area\n  lib/shapes.rb:2:3  def area\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "QuickJavaDoc", "lib/shapes.rb", "13:6");
    assertTrue(out.contains("[documentation]\nclass Square < Shape [shapes.rb]\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "GotoSuper", "lib/shapes.rb", "9:5");
    assertTrue(out.contains("[navigate] lib/shapes.rb:2:7\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "LineMarkers", "lib/shapes.rb");
    assertTrue(out.contains("[line markers] 3\n"), out);
    assertTrue(out.contains("  lib/shapes.rb:8:7  area overrides:\n        Shape.area (shapes.rb)\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "Breadcrumbs", "lib/shapes.rb", "9:5");
    assertTrue(out.contains("[breadcrumbs] Square > area\n"), out);
  }

  @Test
  void liveAndPostfixTemplatesAreOfferedInCompletionAndTheChosenOneExpands() {
    String out = LauncherTests.run(host, 0, "complete", "lib/box.rb", "2:5", "each");
    assertTrue(out.startsWith("class Box\n  each do |item|\n    \n  end\n  def open(lid)\n    lid.if\n"), out);
    out = LauncherTests.run(host, 0, "complete", "lib/box.rb", "6:11", ".if");
    assertTrue(out.contains("  def open(lid)\n    if lid\n      \n    end\n  end\n"), out);
  }

  @Test
  void letExtractionLaysItsTemplateOverTheGroupOnce() {
    String out = LauncherTests.run(host, 0, "action",
                                   "org.jetbrains.plugins.ruby.testing.rspec.refactoring.let.RSpecLetExtractRefactoringAction",
                                   "spec/sum_spec.rb", "3:11");
    assertTrue(out.contains("describe 'Sum' do\n  let(:sum) do\n"), out);
    assertEquals(1, out.split("describe", -1).length - 1, out);
  }
}
