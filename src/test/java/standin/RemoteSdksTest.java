package standin;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.util.PathMappingSettings;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransferListener;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A remote Ruby SDK of each kind, added as in the SDK dialog, listed with its gem folders and run with, on the stand-ins:
 * the SSH host, the WSL distribution and the Docker (Compose) containers are this machine.
 */
class RemoteSdksTest {
  @TempDir static Path temp;
  private static String savedHome;
  private static Path ruby;
  private static Host host;
  private static final Set<Sdk> copied = ConcurrentHashMap.newKeySet();

  /**
   * The remote interpreter: the PATH's ruby with its folder as its PATH (and RubyGems' gem beside it), so that the local
   * copy of the remote PATH's folders, which the plug-in makes in the background in the host's folder (here the test's),
   * stays small.
   */
  @BeforeAll
  static void start() throws IOException {
    savedHome = System.getProperty("standin.home");
    System.setProperty("standin.home", temp.resolve("standin").toString());
    Path bin = Files.createDirectories(temp.resolve("bin"));
    ruby = Files.writeString(bin.resolve("ruby"), "#!/bin/sh\nPATH=" + bin + " exec " + onPath("ruby") + " \"$@\"\n");
    Files.setPosixFilePermissions(ruby, PosixFilePermissions.fromString("rwxr-xr-x"));
    Files.createSymbolicLink(bin.resolve("gem"), onPath("gem"));
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(
      RubyRemoteInterpreterManager.RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC, new RubyRemoteSdkTransferListener() {
        @Override public void downloadStarted(Sdk sdk) { }
        @Override public void downloadComplete(Sdk sdk) { copied.add(sdk); }
      });
  }

  private static Path onPath(String program) {
    return Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(dir -> Path.of(dir, program)).filter(Files::isExecutable).findFirst().orElseThrow();
  }

  /** The SDKs go, which stops their copies; the test's folder goes once they have stopped. */
  @AfterAll
  static void removeSdks() throws InterruptedException {
    List<Sdk> added = Arrays.stream(ProjectJdkTable.getInstance().getAllJdks()).filter(RubyRemoteInterpreterManager.getInstance()::isRemoteSdk).toList();
    added.forEach(ProjectJdkTable.getInstance()::removeJdk);
    for (long end = System.currentTimeMillis() + 60_000; !copied.containsAll(added) && System.currentTimeMillis() < end; ) Thread.sleep(100);
    if (savedHome == null) System.clearProperty("standin.home");
    else System.setProperty("standin.home", savedHome);
  }

  @ParameterizedTest
  @CsvSource({"ssh, localhost", "wsl, debian", "docker, ruby:3.1", "docker-compose, docker-compose.yml:app"})
  void theSdkHasItsVersionAndGemsAndRunsAScript(String kind, String target) throws ExecutionException {
    String base = host.project.getBasePath();
    String out = LauncherTests.run(host, 0, "remote-sdk", kind, target, ruby.toString(),
                                   "run", "RubyRunConfigurationType", "scriptPath=" + base + "/lib/app.rb", "workingDirectory=" + base);
    assertTrue(out.contains("\nHello, world!\n") && out.endsWith("exit code: 0\n"), out);
    // a gem-based configuration finds its gem among the SDK's copied gems
    out = LauncherTests.run(host, 0, "run", "RakeRunConfigurationType", "taskName=greet");
    assertTrue(out.startsWith("Hello\n") && out.endsWith("exit code: 0\n"), out);
    // what sdks lists of it (sdks itself is not run: the rbenv refresher keeps the rbenv root it finds for good)
    Sdk sdk = ProjectRootManager.getInstance(host.project).getProjectSdk();
    assertTrue(sdk.getHomePath().startsWith(kind + "://") && sdk.getVersionString().startsWith("ver.3.1."), sdk.getHomePath());
    List<String> roots = List.of(sdk.getRootProvider().getUrls(OrderRootType.CLASSES));
    assertTrue(roots.stream().anyMatch(url -> url.contains("/ruby_stubs/") && url.endsWith("/usr/lib/ruby/gems/3.1.0/gems")), roots.toString());
    // a configuration's own PATH stays as it is: the remote runner inherits no PATH to put the SDK's folders before
    Map<String, String> env = new HashMap<>(Map.of("PATH", "/opt/bin"));
    RubyVersionManagerHandler.patchCommandLine((RubyAbstractRunner)RubyRunner.notNullFrom(sdk), new GeneralCommandLine("ruby"), env,
                                               Map.of("PATH", "/opt/bin"), sdk, new PathMappingSettings());
    assertEquals("/opt/bin", env.get("PATH"));
  }

  /** Compose refuses a service that the compose file does not have, so no SDK is made of it. */
  @Test
  void aComposeServiceThatTheFileDoesNotHaveIsRefused() {
    String out = LauncherTests.run(host, 1, "remote-sdk", "docker-compose", "docker-compose.yml:nosvc", ruby.toString());
    assertTrue(out.endsWith("no remote SDK was added\n"), out);
  }
}
