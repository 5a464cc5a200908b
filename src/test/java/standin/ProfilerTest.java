package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The profile command on a Ruby script, under the stand-in rbspy (stubs/rbspy), its path set as the profiler's setting. */
class ProfilerTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  @Test
  void theMethodThatTakesMostOfTheTimeHasMostOfTheSamples(@TempDir Path dir) throws IOException {
    // slow loops 4,000,000 times and quick 200,000 times, twenty times fewer. slow should take
    // most of the samples.
    Files.writeString(dir.resolve("work.rb"), "def slow\n  x = 0\n  4_000_000.times { |i| x += i }\n  x\nend\n\n"
                                              + "def quick\n  x = 0\n  200_000.times { |i| x += i }\n  x\nend\n\nputs slow + quick\n");
    String out = LauncherTests.run(host, 0, "profile", "RubyRunConfigurationType", "scriptPath=" + dir.resolve("work.rb"),
                                   "workingDirectory=" + dir, "profiler.executablePath=" + Path.of("stubs/rbspy/rbspy").toAbsolutePath());
    // The number printed is the sum 0..3,999,999 = 7,999,998,000,000 plus the sum 0..199,999 =
    // 19,999,900,000, which gives 8,019,997,900,000.
    assertTrue(out.contains("8019997900000\n\nProcess finished with exit code 0\nexit code: 0\ncall tree:\nruby pid="), out);
    // work.rb:3 and work.rb:9 are the lines of the two times loops.
    assertTrue(samples(out, "slow work.rb:3") > samples(out, "quick work.rb:9"), out);
  }

  /** The samples of a frame in the printed call tree; 0 where it has none. */
  private static int samples(String out, String frame) {
    // The frame is quoted so that its dots and colon match literally. The indentation varies with
    // depth in the tree, hence " +".
    Matcher line = Pattern.compile("\n +(\\d+) " + Pattern.quote(frame) + "\n").matcher(out);
    // Only the first matching line counts.
    return line.find() ? Integer.parseInt(line.group(1)) : 0;
  }
}
