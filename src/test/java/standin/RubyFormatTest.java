/*
 * Starts a host on the example project, runs the launcher's format command on files and compares
 * the whole printed text with the expected layout. Each text goes to a fresh numbered file in the
 * class's temporary folder. The project's code style outlives a test, so the tests that change it
 * set it back in a finally block to the values the other tests expect.
 */
package standin;

import com.intellij.application.options.CodeStyle;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Formatting Ruby files from the plug-in's start, by the Ruby formatter and the Ruby code style. */
class RubyFormatTest {
  private static Host host;
  @TempDir static Path dir;
  /**
   * Counts the files written so far, so each formatText call takes the next name: t0.rb, then
   * t1.rb, and so on.
   */
  private static int files;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /**
   * Fails on a nonzero exit, with the printed text as the message.
   */
  private static String format(String path) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, new String[]{"format", path}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  private static String formatText(String text) throws IOException {
    Path file = Files.writeString(dir.resolve("t" + files++ + ".rb"), text);
    return format(file.toString());
  }

  /**
   * Looked up from the project's code style on each call; the tests assign its fields and then
   * format.
   */
  private static CommonCodeStyleSettings common() {
    return CodeStyle.getSettings(host.project).getCommonSettings(RubyLanguage.INSTANCE);
  }

  @Test
  void formatsAMessyFileByTheRubyCodeStyleAndLeavesAFormattedOneAsItIs() throws IOException {
    assertEquals("""
                   module Messy
                     class Counter
                       def initialize(start = 0)
                         @count = start
                       end

                       def add(a, b)
                         total = a + b * 2
                         if total > 10
                           @count += 1
                         else
                           @count -= 1
                         end
                         [a, b].each do |x|
                           puts x
                         end
                       end

                       def safe
                         begin
                           yield
                         rescue StandardError => e
                           puts e
                         end
                       end
                     end
                   end
                   """, format("lib/messy.rb"));
    // A file already in the style comes back equal to its text on disk.
    assertEquals(Files.readString(Path.of("example/lib/greeter.rb")), format("lib/greeter.rb"));
  }

  @Test
  void alignsArgumentsAndAssignmentsOrGivesThemTheContinuationIndentAsTheSettingsSay() throws IOException {
    String text = "def run\nputs_all(1,\n2)\ntotal = 1 +\n2\nh = { :a => 1,\n:long => 2 }\nend\n";
    // With the defaults, the 2 lines up at column 11, just past the parenthesis. The wrapped
    // operand sits at six columns, the body's two plus a continuation of four. The hash's second
    // pair lines up after the brace.
    assertEquals("def run\n  puts_all(1,\n           2)\n  total = 1 +\n      2\n  h = {:a => 1,\n       :long => 2}\nend\n",
                 formatText(text));
    // Without argument alignment the 2 drops to the same six columns as the operand, and group
    // alignment pads h so that its = lines up with the = of total.
    common().ALIGN_MULTILINE_PARAMETERS = false;
    common().ALIGN_GROUP_FIELD_DECLARATIONS = true;
    try {
      assertEquals("def run\n  puts_all(1,\n      2)\n  total = 1 +\n      2\n  h     = {:a => 1,\n      :long   => 2}\nend\n",
                   formatText(text));
    }
    finally {
      // Back to the values the first assertion ran under.
      common().ALIGN_MULTILINE_PARAMETERS = true;
      common().ALIGN_GROUP_FIELD_DECLARATIONS = false;
    }
  }

  @Test
  void leavesAHeredocsBodyAndTerminatorAsTheyAre() throws IOException {
    String text = "def text\n  <<-EOS\na\n  EOS\nend\n";
    // The body line a stays at column 0 even though the heredoc sits inside a def.
    assertEquals("def text\n  <<-EOS\na\nEOS\nend\n", formatText(text));
  }

  @Test
  void indentsWhenCasesAndSeparatesMethodsAsTheSettingsSay() throws IOException {
    String text = "def a(x)\ncase x\nwhen 1\n:one\nelse\n:other\nend\nend\ndef b;end\n\n\n\n\ndef c;end\n";
    // By default when stays at case's level, one blank line goes between a and b, and the four
    // blank lines before c come down to two.
    assertEquals("def a(x)\n  case x\n  when 1\n    :one\n  else\n    :other\n  end\nend\n\ndef b; end\n\n\ndef c; end\n",
                 formatText(text));
    RubyCodeStyleSettings ruby = RubyCodeStyleSettings.getInstance(common());
    ruby.INDENT_WHEN_CASES = true;
    // With no blank lines around methods, a and b come together, while the two blank lines already
    // before c stay.
    common().BLANK_LINES_AROUND_METHOD = 0;
    try {
      assertEquals("def a(x)\n  case x\n    when 1\n      :one\n    else\n      :other\n  end\nend\ndef b; end\n\n\ndef c; end\n",
                   formatText(text));
    }
    finally {
      ruby.INDENT_WHEN_CASES = false;
      common().BLANK_LINES_AROUND_METHOD = 1;
    }
  }
}
