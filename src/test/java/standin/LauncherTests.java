package standin;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.psi.PsiDocumentManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the jobs' tests share: a launcher command run on a started host as a person runs it, and undoing unsaved edits. */
final class LauncherTests {
  /**
   * Only static helpers, so there are no instances.
   */
  private LauncherTests() {
  }

  /** Runs one launcher command; checks its exit code and gives what it printed. */
  static String run(Host host, int expectedExit, String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The command prints to its own stream, with autoflush, so the text is complete when it
    // returns.
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    // The printed text becomes the failure message, so a wrong exit code shows what the command
    // said.
    assertEquals(expectedExit, exit, out);
    return out;
  }

  /** Runs one launcher command; gives what it printed, then what the host printed of what it would show (where it navigated...). */
  static String runShowing(Host host, int expectedExit, String... command) {
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // The host prints what it would show to System.out. It is captured here and restored in
    // finally, even when the exit code check fails.
    System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
    try {
      return run(host, expectedExit, command) + shown.toString(StandardCharsets.UTF_8);
    }
    finally {
      System.setOut(out);
    }
  }

  /** Commands change documents, not files: the project's changed documents go back to their files' text. */
  static void reloadChangedDocuments(Host host) {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) {
      // Documents outside the project's base folder, such as temporary files, keep their edits.
      if (!FileDocumentManager.getInstance().getFile(document).getPath().startsWith(host.project.getBasePath())) continue;
      FileDocumentManager.getInstance().reloadFromDisk(document);
      // Committing brings the PSI in line with the reloaded text before the next command reads it.
      PsiDocumentManager.getInstance(host.project).commitDocument(document);
    }
  }
}
