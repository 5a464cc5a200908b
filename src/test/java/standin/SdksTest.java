/*
 * Checks Ruby SDK discovery and JRuby support by starting a host on a project and reading the
 * launcher's output for the sdks, run, action, resolve, complete, open and intention commands.
 * Before the class runs, user.home is pointed at a home under the temporary folder that holds an
 * rbenv root with three versions, and a project whose .ruby-version picks one of them. Each call
 * to run starts its own host, so the example project, the rbenv project and a generated JRuby
 * project each get their own settings. restore puts user.home back and removes every SDK whose
 * home lies under the temporary folder. The last test works on the PSI directly to rename an
 * import's class.
 */
package standin;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Ruby SDKs: the project's from PATH, the Rubies of an rbenv root in a home of the test's own, and a JRuby project's. */
class SdksTest {
  /**
   * Holds the fake home, the rbenv project and the JRuby project, which the tests share.
   */
  @TempDir static Path temp;
  private static String savedHome;
  private static Path versions;

  /** ~/.rbenv/versions: 3.1.0 runs the PATH's ruby, 2.6.10 is a script that answers as a Ruby 2.6 would, 9.9.9 has no ruby. */
  @BeforeAll
  static void rbenvRoot() throws IOException {
    // The old home is kept so restore can put it back; the rbenv root is looked up under the home,
    // so the property must be set before any host starts.
    savedHome = System.getProperty("user.home");
    System.setProperty("user.home", temp.resolve("home").toString());
    versions = Files.createDirectories(temp.resolve("home/.rbenv/versions"));
    // 3.1.0's ruby is a link to the PATH's ruby, so it reports a real 3.1 version.
    Files.createSymbolicLink(Files.createDirectories(versions.resolve("3.1.0/bin")).resolve("ruby"), pathRuby());
    // The fake 2.6 interpreter prints two lines; the listing later shows its version as
    // ver.2.6.10p210 ( revision 67958) p210.
    Path script = Files.writeString(Files.createDirectories(versions.resolve("2.6.10/bin")).resolve("ruby"),
                                    "#!/bin/sh\necho 'ruby 2.6.10p210 (2022-04-12 revision 67958) [x86_64-linux]'\necho 210\n");
    Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
    // 9.9.9 has only a lib folder and no bin/ruby, so it must not be listed.
    Files.createDirectories(versions.resolve("9.9.9/lib"));
    // The project's .ruby-version names 2.6.10, which must become the module's SDK.
    Files.writeString(Files.createDirectories(temp.resolve("project")).resolve(".ruby-version"), "2.6.10\n");
    // Three entries: a gemset name, an option beginning with a minus, and a local gemset; their
    // offsets 0, 10 and 18 are the ones the gemsets test expects.
    Files.writeString(temp.resolve("project/.rbenv-gemsets"), "rails-app\n-global\n.gems\n");
  }

  @AfterAll
  static void restore() {
    System.setProperty("user.home", savedHome);
    // Removes only the SDKs whose home lies under this test's folder, leaving the PATH ruby's SDK
    // in the table.
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (sdk.getHomePath() != null && sdk.getHomePath().startsWith(temp.toString())) ProjectJdkTable.getInstance().removeJdk(sdk);
    }
  }

  private static Path pathRuby() {
    // Takes the first executable ruby in PATH order, which is the one a shell would run.
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      if (Files.isExecutable(Path.of(dir, "ruby"))) return Path.of(dir, "ruby");
    }
    throw new IllegalStateException("no ruby on PATH");
  }

  private static String run(Path project, String... command) {
    // A new host for each call, since the tests use different projects; a nonzero exit fails with
    // the whole output as the message.
    Host host = Host.start(project);
    Launcher.createAll(host);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void theProjectSdkIsThePathsRubyWithItsVersionAndLevel() {
    // The name is read from the "project SDK: " line and then matched against the full SDK line,
    // which ties the name, type, PATH ruby, version and level RUBY27 together.
    String out = run(Path.of("example"), "sdks");
    String line = out.lines().filter(it -> it.startsWith("project SDK: ")).findFirst().orElseThrow();
    String name = line.substring("project SDK: ".length());
    assertTrue(name.startsWith("ver.3.1."), out);
    assertTrue(out.contains("SDK " + name + " (RUBY_SDK) " + pathRuby() + " VERSION=" + name + " LANGUAGE_LEVEL=RUBY27 "), out);
  }

  @Test
  void rbenvRubiesAreListedAndTheRubyVersionFilePicksOne() {
    // Each rbenv Ruby is named "rbenv: " followed by its interpreter path, and the same path is
    // its home.
    String out = run(temp.resolve("project"), "sdks");
    assertTrue(out.contains("SDK rbenv: " + versions.resolve("3.1.0/bin/ruby") + " (RUBY_SDK) " + versions.resolve("3.1.0/bin/ruby")
                            + " VERSION=ver.3.1."), out);
    assertTrue(out.contains("SDK rbenv: " + versions.resolve("2.6.10/bin/ruby") + " (RUBY_SDK) " + versions.resolve("2.6.10/bin/ruby")
                            + " VERSION=ver.2.6.10p210 ( revision 67958) p210 LANGUAGE_LEVEL=RUBY26 "), out);
    assertFalse(out.contains("9.9.9"), out);
    // The module SDK is 2.6.10 because of the project's .ruby-version.
    assertTrue(out.contains("module project SDK: rbenv: " + versions.resolve("2.6.10/bin/ruby") + "\n"), out);
    // its class roots are set up as the PATH SDK's are: the interpreter's load path, then the core stubs
    assertTrue(Pattern.compile("SDK rbenv: " + Pattern.quote(versions.resolve("3.1.0/bin/ruby").toString())
                               + " .*\n(  .*\n)*  file://.*/rubystubs27\n").matcher(out).find(), out);
  }

  /**
   * A JRuby project: its settings name the JRuby SDK type, and the PATH's jruby (Debian's) is found for it; its module's
   * settings give it the JRuby facet.
   */
  private static Path jrubyProject() throws IOException {
    // createDirectories returns the jruby/.idea folder, and its parent is the project folder.
    Path project = Files.createDirectories(temp.resolve("jruby/.idea")).getParent();
    // The project settings ask for an SDK of type JRUBY_SDK.
    Files.writeString(project.resolve(".idea/misc.xml"), "<project version=\"4\">\n"
                                                         + "  <component name=\"ProjectRootManager\" project-jdk-type=\"JRUBY_SDK\"/>\n</project>\n");
    // The module is named jruby after this file, and run later selects it with module=jruby.
    Files.writeString(project.resolve(".idea/jruby.iml"), "<module type=\"RUBY_MODULE\" version=\"4\">\n  <component name=\"FacetManager\">\n"
                                                          + "    <facet type=\"jruby\" name=\"JRuby\"/>\n  </component>\n</module>\n");
    Files.writeString(project.resolve("list.rb"), "java_import java.util.ArrayList\nlist = ArrayList.new\n");
    // The text is 22 characters long, so offset 22 is just after the trailing dot, where
    // completion is asked for.
    Files.writeString(project.resolve("util.rb"), "java_import java.util.\n");
    // The first step saves the sum of the two captured numbers and the second raises unless that
    // sum equals the third, so "1 and 2" with 3 passes.
    Files.writeString(Files.createDirectories(project.resolve("features/step_definitions")).resolve("sum_steps.rb"),
                      "Given(/^(\\d+) and (\\d+)$/) { |a, b| @sum = a.to_i + b.to_i }\nThen(/^they make (\\d+)$/) { |c| raise 'no' unless @sum == c.to_i }\n");
    Files.writeString(project.resolve("features/sum.feature"), "Feature: Sums\n  Scenario: Add\n    Given 1 and 2\n    Then they make 3\n");
    return project;
  }

  @Test
  void theJRubyProjectsSdkIsThePathsJRubyWithTheCoreStubsOfItsLevel() throws IOException {
    String out = run(jrubyProject(), "sdks");
    // A JRuby SDK at level RUBY25, whose class roots end with the rubystubs25 stubs.
    assertTrue(out.contains(" (JRUBY_SDK) ") && out.contains(" LANGUAGE_LEVEL=RUBY25 "), out);
    assertTrue(out.contains("/rubystubs25\n"), out);
  }

  /** Debian's cucumber, built into gems for JRuby by .ci/jruby-gems, runs on the JRuby SDK as a Java program. */
  @Test
  void theJRubyFacetsModuleRunsCucumberOnJRuby() throws IOException {
    Path project = jrubyProject();
    // Expects Cucumber's own summary of one scenario and two steps, both passing.
    String out = run(project, "run", "JRubyCucumberRunConfigurationType", "module=jruby", "testScriptPath=" + project.resolve("features/sum.feature"),
                     "workingDirectory=" + project);
    assertTrue(out.contains("1 scenario (1 passed)\n2 steps (2 passed)\n"), out);
  }

  @Test
  void theNailgunActionStartsTheJRubySdksServer() throws IOException {
    String out = run(jrubyProject(), "action", "org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun.JRubyRunNailgunServerAction");
    assertTrue(out.contains("Error: Nailgun is no longer supported\n"), out); // JRuby 9.3's answer to --ng-server
  }

  @Test
  void anImportedJavaClassResolvesToTheJdksClass() throws IOException {
    String out = run(jrubyProject(), "resolve", "list.rb", "2:8");
    assertTrue(out.endsWith("reference: ArrayList\ntarget: PsiClass:ArrayList 'public class ArrayList' in ArrayList.class at 20\n"), out);
  }

  @Test
  void aJavaPackageCompletesToItsPackagesAndClasses() throws IOException {
    // Prefixing a line break lets concurrent match even as the output's first line; the list must
    // hold both a subpackage and a class.
    String out = run(jrubyProject(), "complete", "util.rb", "22");
    assertTrue(("\n" + out).contains("\nconcurrent\n") && out.contains("\nArrayList\n"), out);
  }

  @Test
  void theRbenvGemsetsFileOpensWithItsTokensAndTree() {
    // The tokens and tree of the gemsets file; the (start,end) offsets match the three lines
    // written in rbenvRoot.
    String out = run(temp.resolve("project"), "open", ".rbenv-gemsets");
    assertTrue(out.startsWith("file type: RbenvGemsets\ntokens:\n  INDENTIFIER 'rails-app'\n"), out);
    assertTrue(out.contains("    OPTION (10,17)\n      MINUS_IDENTIFIER (10,17) '-global'\n"), out);
    assertTrue(out.contains("    LOCAL_GEMSET (18,23)\n"), out);
  }

  @Test
  void theQualifiedNameToImportIntentionPutsTheImportAfterARequireOfJavaAndAfterTheLastImport() throws IOException {
    Path project = jrubyProject();
    Files.writeString(project.resolve("required.rb"), "require 'java'\nx = [java.util.ArrayList]\n");
    Files.writeString(project.resolve("imports.rb"), "java_import 'java.util.List'\njava_import java.util.ArrayList\n");
    String out = run(project, "intention", "JRubyQualifiedNameToImportIntention", "required.rb", "2:20");
    assertEquals("require 'java'\njava_import java.util.ArrayList\nx = [ArrayList]\n", out);
    // Here the qualified name sits in the last import itself; it is shortened in place, and the
    // new import goes after it as the file's last line.
    out = run(project, "intention", "JRubyQualifiedNameToImportIntention", "imports.rb", "2:24");
    assertEquals("java_import 'java.util.List'\njava_import ArrayList\njava_import java.util.ArrayList\n", out);
  }

  @Test
  void renamingTheClassOfAStringImportKeepsItsQuotesAndPackage() throws IOException {
    Path project = jrubyProject();
    // Offset 20 lies inside the quoted string, and its enclosing RCall is the java_import call;
    // among that call's references, the one whose text is ArrayList is renamed.
    Files.writeString(project.resolve("string.rb"), "java_import 'java.util.ArrayList'\n");
    Host host = Host.start(project);
    Launcher.createAll(host);
    PsiFile file = PsiManager.getInstance(host.project).findFile(LocalFileSystem.getInstance().findFileByPath(project.resolve("string.rb").toString()));
    PsiReference reference = Arrays.stream(PsiTreeUtil.getParentOfType(file.findElementAt(20), RCall.class).getReferences())
      .filter(it -> it.getCanonicalText().equals("ArrayList")).findFirst().orElseThrow();
    // The rename changes the document, so it runs inside a write command; only the class part of
    // the quoted name changes.
    WriteCommandAction.runWriteCommandAction(host.project, () -> { reference.handleElementRename("LinkedList"); });
    assertEquals("java_import 'java.util.LinkedList'\n", file.getText());
  }
}
