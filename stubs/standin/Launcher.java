// Stand-in host: the launcher, the plug-in's start. Usage: Launcher <project folder> [command args...]
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.util.indexing.FileChangeWatcher;

import java.awt.EventQueue;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Starts the stand-in host on a project folder: reads plugin.xml, creates the application and the
 * project, creates every registered class, then carries out the command given on the command line.
 */
public final class Launcher {
  /** What the start created, and what failed to be created, with the reason. */
  public static final class StartReport {
    public int created;
    public final List<String> failures = new ArrayList<>();
    /** What declined to be created here (ExtensionNotApplicableException), as the host leaves it out. */
    public final List<String> notApplicable = new ArrayList<>();
  }

  public static void main(String[] args) {
    if (args.length == 0) {
      System.err.println("usage: Launcher <project folder> [command args...]; commands: open FILE, structure FILE, format FILE [--write],"
                         + " resolve FILE OFFSET|LINE:COL, complete FILE OFFSET [ITEM], action ID [FILE [OFFSET|START-END] | FOLDER [NAME [KIND]]], run TYPE-ID [NAME=VALUE...],"
                         + " debug TYPE-ID [NAME=VALUE | FILE:LINE...], coverage TYPE-ID [NAME=VALUE...],"
                         + " profile TYPE-ID [NAME=VALUE | profiler.NAME=VALUE...], intention NAME FILE OFFSET, quickfix INSPECTION FILE LINE [FIX],"
                         + " refactor rename|extract-method|extract-module|extract-superclass|introduce-variable|introduce-constant|introduce-field"
                         + "|introduce-parameter|inline FILE OFFSET|START-END [NAME] [METHOD...], refactor pull-up|push-down FILE OFFSET [METHOD|CLASS...], sdks, remote-sdk ssh|wsl|docker|docker-compose TARGET INTERPRETER [COMMAND...], console LINE..., settings PAGE, diagram PROVIDER-ID FILE [OFFSET]");
      System.exit(2);
    }
    com.intellij.execution.RunContentExecutor.typeFrom(System.in);  // the person at the console types into the consoles shown
    Host host = Host.start(Path.of(args[0]));
    StartReport report = createAll(host);
    print(host, report, System.out);
    runStartupActivities(host, System.out);
    String[] command = Arrays.copyOfRange(args, 1, args.length);
    if (command.length > 0) {
      System.exit(run(host, command, System.out));
    }
    System.exit(report.failures.isEmpty() ? 0 : 1);
  }

  /** Creates each class that plugin.xml registers: extensions, services, extension point types and actions. */
  public static StartReport createAll(Host host) {
    StartReport report = new StartReport();
    for (PluginXml.Entry point : host.descriptor.extensionPoints) {
      attempt(report, point, () -> host.extensionClass(point.name));
    }
    for (PluginXml.Entry entry : host.descriptor.extensions) {
      if (entry.name.endsWith("Service") && entry.get("serviceImplementation") != null) {
        String key = entry.get("serviceInterface") != null ? entry.get("serviceInterface") : entry.get("serviceImplementation");
        Project project = host.project;
        attempt(report, entry, () -> switch (entry.name) {
          case "com.intellij.projectService" -> project.getService(Host.load(key));
          // a module service is made when its module first asks for it (a Rails one only in a Rails module): loaded here
          case "com.intellij.moduleService" -> Class.forName(entry.get("serviceImplementation"), true, Launcher.class.getClassLoader());
          default -> host.application.getService(Host.load(key));
        });
      }
      else if (entry.name.endsWith("Configurable")) {
        // a settings page is UI: the host makes it there; made only to be checked, with no dialog that shows it, it goes
        // again (and stops listening) until a command opens it
        attempt(report, entry, () -> onEventThread(() -> {
          Object page = host.instance(entry);
          if (page instanceof Disposable disposable) Disposer.dispose(disposable);
          return page;
        }));
      }
      else if (Host.className(entry) != null || host.extensionClass(entry.name) != null) {
        attempt(report, entry, () -> host.instance(entry));
      }
    }
    for (PluginXml.Entry action : host.descriptor.actions) {
      if (action.get("class") != null) {
        attempt(report, action, () -> Host.newInstance(Host.load(action.get("class")), null));
      }
    }
    // what the settings pages made here hand on to the event thread and to background tasks (the gems pages refresh the
    // SDK's gems) ends before the start goes on, as a person waits for it
    try {
      onEventThread(() -> null);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    host.application.waitForPooledTasks(120_000);
    return report;
  }

  private interface Creation {
    Object create() throws Exception;
  }

  /** Creates on the event thread, as the host creates UI: what the creation hands on to the event thread runs after it. */
  private static Object onEventThread(Creation creation) throws Exception {
    FutureTask<Object> task = new FutureTask<>(creation::create);
    // This is the real AWT event thread. Unlike in IntelliJ, HostApplication does not count it as
    // the dispatch thread, so isDispatchThread() is false for pages created here.
    EventQueue.invokeLater(task);
    try {
      return task.get();
    }
    catch (ExecutionException e) {
      if (e.getCause() instanceof Error error) throw error;
      throw (Exception)e.getCause();
    }
  }

  private static void attempt(StartReport report, PluginXml.Entry entry, Creation creation) {
    try {
      if (creation.create() == null) report.failures.add(entry + ": nothing created");
      else report.created++;
    }
    catch (Throwable e) {
      if (Host.notApplicable(e)) report.notApplicable.add(entry.toString());
      else report.failures.add(entry + ": " + e);
    }
  }

  static void print(Host host, StartReport report, PrintStream out) {
    out.println("Plug-in " + host.descriptor.name + " (" + host.descriptor.id + ") started on project "
                + host.project.getName() + " at " + host.project.getBasePath());
    out.println("extension points: " + host.descriptor.extensionPoints.size() + ", extensions: " + host.descriptor.extensions.size()
                + ", actions: " + host.descriptor.actions.size());
    out.println("created " + report.created + " of " + (report.created + report.failures.size() + report.notApplicable.size())
                + " registered classes" + (report.notApplicable.isEmpty() ? "" : "; not applicable here: " + report.notApplicable.size()));
    for (String failure : report.failures) {
      out.println("FAILED " + failure);
    }
  }

  /** Runs the project's start-up activities, as the host does once the project is open; a failure is printed. */
  static void runStartupActivities(Host host, PrintStream out) {
    try {
      StartupManager.getInstance(host.project).runPostStartupActivities();
    }
    catch (RuntimeException e) {
      out.println("start-up activity failed: " + e.getMessage());
    }
  }

  /** Carries out one command on the started host; returns the exit code. */
  public static int run(Host host, String[] command, PrintStream out) {
    FileChangeWatcher.refresh();
    try {
      return new Commands(host, out).run(command);
    }
    catch (Exception | LinkageError e) {
      out.println(command[0] + " failed: " + e);
      return 1;
    }
  }
}
