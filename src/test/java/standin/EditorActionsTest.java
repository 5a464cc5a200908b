/*
 * Builds a small project in a static temporary folder: shapes, a pan class, a box for templates, a
 * numbered-parameter block, specs, a FactoryBot factory with a copy of its syntax modules, and
 * Mongoid documents. It starts a host on that folder, creates the launcher's pieces and runs the
 * startup activities once. The tests then drive editor actions, resolve and completion at
 * positions given as one-based line:column. All tests share that host, and reload after each test
 * puts back any document an action changed. runShowing is used where the output must include what
 * the providers show, such as usages, documentation and line markers.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the host does at the editor's caret, from the plug-in's start: its actions, the gutter, breadcrumbs, live and postfix templates; resolve and completion of the RSpec, FactoryBot and Mongoid DSLs in a project that uses Debian's rspec. */
class EditorActionsTest {
  @TempDir static Path dir;
  private static Host host;

  @BeforeAll
  static void start() throws IOException {
    Files.createDirectories(dir.resolve("lib"));
    Files.createDirectories(dir.resolve("spec"));
    // Square overrides Shape#area and calls super. Position 8:7 is the name in Square's def area,
    // and 9:5 is the super call.
    Files.writeString(dir.resolve("lib/shapes.rb"), "class Shape\n  def area\n    0\n  end\nend\n\nclass Square < Shape\n  def area\n"
                                                     + "    super + 1\n  end\nend\n\ns = Square.new\nputs s.area\n");
    Files.writeString(dir.resolve("lib/pan.rb"), "class Pan\n  def heat_up\n    @heat = 1\n  end\n\n  def cook\n    self.he\n  end\nend\n\n"
                                                  + "class Wok\n  def heat_up; end\nend\n\nPan.new.heat\ns = Square.new\nputs s.area\n");
    Files.writeString(dir.resolve("lib/box.rb"), "class Box\n  ea\n  def open(lid)\n    lid.if\n  end\nend\n");
    Files.writeString(dir.resolve("lib/twice.rb"), "[1, 2].each { puts _1 + _1 }\n");
    // Debian's rspec is the module's gem
    Files.writeString(dir.resolve("Gemfile"), "source 'https://rubygems.org'\ngem 'rspec'\n");
    Files.writeString(dir.resolve("spec/sum_spec.rb"),
                      "describe 'Sum' do\n  it 'adds' do\n    sum = 1 + 2\n    expect(sum).to eq(3)\n  end\nend\n");
    // Unlike sum_spec.rb, this spec calls describe with the explicit receiver RSpec.
    Files.writeString(dir.resolve("spec/other_spec.rb"), "RSpec.describe 'Other' do\nend\n");
    Files.createDirectories(dir.resolve("spec/factories"));
    Files.writeString(dir.resolve("spec/factories/items.rb"), "FactoryBot.define do\n  factory :item do\n  end\nend\n");
    // factory_bot's syntax, as the gem has it: FactoryBot extends Syntax::Default, which includes Syntax::Methods
    Files.writeString(dir.resolve("lib/factory_bot.rb"), "module FactoryBot\n  module Syntax\n    module Methods\n      def build(name); end\n    end\n\n"
                                                         + "    module Default\n      include Methods\n\n      def define; end\n    end\n  end\n\n"
                                                         + "  extend Syntax::Default\nend\n");
    Files.writeString(dir.resolve("lib/use.rb"), "item = FactoryBot.build(:item)\n");
    // Debian has no mongoid gem: its Document module, and two documents
    Files.writeString(dir.resolve("lib/mongoid.rb"), "module Mongoid\n  module Document\n  end\nend\n");
    // Other also has a title, from attr_reader, so resolving MongoItem's title has to pick the
    // field call. MongoTwo's field wwidth is what completion should offer after "ww".
    Files.writeString(dir.resolve("lib/documents.rb"), "class MongoItem\n  include Mongoid::Document\n  field :title\nend\n\n"
                                                       + "class Other\n  attr_reader :title\nend\n\nclass MongoTwo\n  include Mongoid::Document\n"
                                                       + "  field :wwidth\nend\n\nMongoItem.new.title\nMongoTwo.new.ww\n");
    host = Host.start(dir);
    Launcher.createAll(host);
    // The startup activities write to System.out, since no test checks what they print.
    Launcher.runStartupActivities(host, System.out);
  }

  @AfterEach
  void reload() {
    LauncherTests.reloadChangedDocuments(host);
  }

  @Test
  void findUsagesDocumentationGoToSuperLineMarkersAndBreadcrumbsShowWhatTheirProvidersGive() {
    String out = LauncherTests.runShowing(host, 0, "action", "FindUsages", "lib/shapes.rb", "8:7");
    // Three usages of Square#area: the s.area calls in pan.rb and shapes.rb, and Shape's def area,
    // which it overrides.
    assertTrue(out.contains("[usages] of area of class Square: 3\n  lib/pan.rb:17:8  puts s.area\n  lib/shapes.rb:14:8  puts s.area\n  lib/shapes.rb:2:7  def area\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "FindUsages", "lib/twice.rb", "1:20");
    // The position is the first _1; both uses on the same line are listed, at columns 20 and 25.
    assertTrue(out.contains("[usages] of _1: 2\n  lib/twice.rb:1:20  [1, 2].each { puts _1 + _1 }\n  lib/twice.rb:1:25  "), out);
    out = LauncherTests.runShowing(host, 0, "action", "QuickJavaDoc", "lib/shapes.rb", "13:6");
    assertTrue(out.contains("[documentation]\nclass Square < Shape [shapes.rb]\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "GotoSuper", "lib/shapes.rb", "9:5");
    assertTrue(out.contains("[navigate] lib/shapes.rb:2:7\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "LineMarkers", "lib/shapes.rb");
    // Of the three line markers, the one checked is the override marker on Square's area, pointing
    // to Shape.area.
    assertTrue(out.contains("[line markers] 3\n"), out);
    assertTrue(out.contains("  lib/shapes.rb:8:7  area overrides:\n        Shape.area (shapes.rb)\n"), out);
    out = LauncherTests.runShowing(host, 0, "action", "Breadcrumbs", "lib/shapes.rb", "9:5");
    assertTrue(out.contains("[breadcrumbs] Square > area\n"), out);
    out = LauncherTests.run(host, 1, "action", "Breadcrumbs", "lib/shapes.rb", "99:1");
    assertTrue(out.endsWith("shapes.rb has no line 99: it has 14 lines\n"), out);
  }

  @Test
  void selfIsItsClassSuperTheMethodItCallsAndAnInstanceVariableNoMethodAfterADot() {
    // Completing after "self.he" offers only heat_up, the method of self's class.
    assertEquals("heat_up\n", LauncherTests.run(host, 0, "complete", "lib/pan.rb", "7:12"));
    // heat has no method behind it, only the instance variable @heat, so it resolves to nothing.
    assertTrue(LauncherTests.run(host, 0, "resolve", "lib/pan.rb", "15:9").endsWith("reference: heat\ntarget: none\n"));
    // super inside Square#area resolves to the area that Shape defines.
    assertTrue(LauncherTests.run(host, 0, "resolve", "lib/shapes.rb", "9:5").endsWith("reference: super\ntarget: method 'def area\\n    0\\n  end' in shapes.rb at 18\n"));
  }

  @Test
  void liveAndPostfixTemplatesAreOfferedInCompletionAndTheChosenOneExpands() {
    // The last argument picks the item to expand; the output is the whole file afterwards, with
    // "ea" turned into an each block.
    String out = LauncherTests.run(host, 0, "complete", "lib/box.rb", "2:5", "each");
    assertTrue(out.startsWith("class Box\n  each do |item|\n    \n  end\n  def open(lid)\n    lid.if\n"), out);
    // The .if postfix turns "lid.if" into an if on lid, wrapped around an empty body.
    out = LauncherTests.run(host, 0, "complete", "lib/box.rb", "6:11", ".if");
    assertTrue(out.contains("  def open(lid)\n    if lid\n      \n    end\n  end\n"), out);
  }

  @Test
  void describeResolvesToWhereRspecCoreDefinesItAtRunTime() {
    // describe without a receiver resolves into rspec-core's own method that defines describe at
    // run time, from the rspec gem that the Gemfile names.
    String out = LauncherTests.run(host, 0, "resolve", "spec/sum_spec.rb", "1:3");
    assertTrue(out.contains("target: singleton method 'def self.expose_example_group_alias_globally(method_name)"), out);
    out = LauncherTests.run(host, 0, "resolve", "spec/other_spec.rb", "1:8");
    assertTrue(out.contains("target: singleton method 'def self.expose_example_group_alias(name)"), out);
  }

  @Test
  void theFactoryThatFactoryBotBuildNamesResolvesToItsDefinition() {
    // In "item = FactoryBot.build(:item)", columns 26 to 29 hold item, so 27 is in the symbol's
    // name; it resolves to the factory's symbol in items.rb.
    String out = LauncherTests.run(host, 0, "resolve", "lib/use.rb", "1:27");
    assertTrue(out.endsWith("reference: item\ntarget: symbol ':item' in items.rb at 32\n"), out);
  }

  @Test
  void aMongoidDocumentsFieldResolvesAndCompletes() {
    // Position 15:16 is inside title in "MongoItem.new.title"; it resolves to MongoItem's field
    // call, not to Other's attr_reader.
    String out = LauncherTests.run(host, 0, "resolve", "lib/documents.rb", "15:16");
    assertTrue(out.endsWith("target: call 'field :title' in documents.rb at 46\n"), out);
    // Position 16:16 is just after "ww" in "MongoTwo.new.ww"; completion includes MongoTwo's field
    // wwidth.
    assertTrue(LauncherTests.run(host, 0, "complete", "lib/documents.rb", "16:16").lines().toList().contains("wwidth"));
  }

  @Test
  void inARailsAppWithRspecAsAVendorPluginANewTestMayBeAnRSpecOne(@TempDir Path app) throws IOException {
    Files.createDirectories(app.resolve("config"));
    // Apart from empty config files and a spec folder, this app has only a vendor/plugins/rspec
    // folder.
    Files.createDirectories(app.resolve("vendor/plugins/rspec"));
    Files.createDirectories(app.resolve("spec"));
    Files.writeString(app.resolve("config/environment.rb"), "");
    Files.writeString(app.resolve("config/boot.rb"), "");
    Host rails = Host.start(app);
    Launcher.createAll(rails);
    Launcher.runStartupActivities(rails, System.out);
    String out = LauncherTests.runShowing(rails, 0, "action", "org.jetbrains.plugins.ruby.testing.actions.RubyCreateTestAction", "spec");
    // The test's dialog is cancelled; the check is that RSpec is among the kinds that were
    // offered.
    assertTrue(out.contains(", RSpec] -> cancelled"), out);
  }

  @Test
  void letExtractionLaysItsTemplateOverTheGroupOnce() {
    String out = LauncherTests.run(host, 0, "action",
                                   "org.jetbrains.plugins.ruby.testing.rspec.refactoring.let.RSpecLetExtractRefactoringAction",
                                   "spec/sum_spec.rb", "3:11");
    assertTrue(out.contains("describe 'Sum' do\n  let(:sum) do\n"), out);
    // Splitting on "describe" with limit -1 gives one more piece than there are matches, so length
    // - 1 counts them; exactly one means the template was laid over the group only once.
    assertEquals(1, out.split("describe", -1).length - 1, out);
  }
}
