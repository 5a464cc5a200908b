/*
 * Builds a project in a temporary folder before the host starts. It holds a Gemfile and its lock,
 * which take compass and compass-core from folders under vendor, plus their gemspecs, a partial in
 * compass-core's stylesheets, and a site.scss that imports it. The host then starts on that folder
 * and runs its startup activities before any test. The test asks open for the parsed tree and
 * resolve for the import's target.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** SCSS from the start, in a Ruby project whose Gemfile takes Compass from a folder: the Sass stand-in's tree, the Compass extension. */
class SassTest {
  @TempDir
  static Path dir;
  private static Host host;

  @BeforeAll
  static void start() throws IOException {
    write("Gemfile", "gem \"compass\", path: \"vendor/compass\"\ngem \"compass-core\", path: \"vendor/compass-core\"\n");
    write("Gemfile.lock", "PATH\n  remote: vendor/compass\n  specs:\n    compass (1.0.3)\n\nPATH\n  remote: vendor/compass-core\n  specs:\n"
                          + "    compass-core (1.0.3)\n\nPLATFORMS\n  ruby\n\nDEPENDENCIES\n  compass!\n  compass-core!\n");
    for (String gem : new String[]{"compass", "compass-core"}) {
      write("vendor/" + gem + "/" + gem + ".gemspec", "Gem::Specification.new do |s|\n  s.name = \"" + gem + "\"\n  s.version = \"1.0.3\"\nend\n");
    }
    // "compass/css3" names this file by the Sass partial rule: the leading underscore and the
    // .scss ending are left out of the import.
    write("vendor/compass-core/stylesheets/compass/_css3.scss", "@mixin border-radius($radius) {\n  border-radius: $radius;\n}\n");
    write("site.scss", "@import \"compass/css3\";\n");
    host = Host.start(dir);
    Launcher.createAll(host);
    Launcher.runStartupActivities(host, System.out);
  }

  private static void write(String path, String text) throws IOException {
    // Creates the nested vendor folders before writing.
    Files.createDirectories(dir.resolve(path).getParent());
    Files.writeString(dir.resolve(path), text);
  }

  @Test
  void aCompassImportResolvesToTheStylesheetInCompassCoreGem() {
    String tree = LauncherTests.run(host, 0, "open", "site.scss");
    assertTrue(tree.contains("\n    SCSS_IMPORT (0,23)\n      SCSS_AT_KEYWORD (0,7) '@import'\n      WHITE_SPACE (7,8) ' '\n"
                             + "      SCSS_IMPORT_PATH (8,22)\n        SCSS_STRING (8,22) '\"compass/css3\"'\n      SCSS_SEMICOLON (22,23) ';'\n"), tree);
    String out = LauncherTests.run(host, 0, "resolve", "site.scss", "1:18");
    assertTrue(out.endsWith("\ntarget: file vendor/compass-core/stylesheets/compass/_css3.scss\n"), out);
  }
}
