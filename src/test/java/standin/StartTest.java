package standin;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The plug-in's start: the launcher loads plugin.xml on the example project and creates every registered class. */
class StartTest {
  @Test
  void startCreatesEveryRegisteredClass() {
    Host host = Host.start(Path.of("example"));
    Launcher.StartReport report = Launcher.createAll(host);
    assertEquals("org.jetbrains.plugins.ruby", host.descriptor.id);
    assertEquals("example", host.project.getName());
    // A List prints as [] only when it is empty, so any class that failed to be created shows in
    // the assertion message.
    assertEquals("[]", report.failures.toString());
    assertTrue(report.created >= host.descriptor.extensionPoints.size());
  }
}
