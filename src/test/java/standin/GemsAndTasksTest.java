package standin;

import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Gems and Bundler, Rake tasks and i18n of the example project, from the plug-in's start. */
class GemsAndTasksTest {
  private static Host host;
  private static Module module;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
    Launcher.configureDirectory(host, System.out);
    module = ModuleManager.getInstance(host.project).getModules()[0];
  }

  private static String run(int expectedExit, String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedExit, exit, out);
    return out;
  }

  @Test
  void reloadingRakeTasksRunsRakeAndTheRakeMenuListsTheDocumentedTasks() {
    run(0, "action", "org.jetbrains.plugins.ruby.tasks.rake.ReloadRakeTasksAction");
    String menu = run(0, "action", "org.jetbrains.plugins.ruby.tasks.rake.RakeActionGroup");
    assertEquals("greet  # Print a greeting\nReload Rake Tasks  # Read the rake tasks of the module again\n", menu);
    // the task without a desc is read, but only documented tasks are offered
    RakeTask undocumented = RakeTaskModuleCache.getInstance(module).getTaskBy("default");
    assertFalse(undocumented.isDescriptionProvided());
    assertNull(undocumented.getDescription());
    assertTrue(RakeTaskModuleCache.getInstance(module).getActionForTask("greet") != null);
  }
}
