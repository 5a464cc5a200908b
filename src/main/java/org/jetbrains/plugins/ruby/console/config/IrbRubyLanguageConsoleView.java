/*
 * Connects an editable Ruby console to a running IRB or Rails console process and lets editor code
 * be sent to that process. The constructor wires an execute action, plus a reload action for Rails
 * consoles, to a process-backed handler. That handler and myProcessHandler only receive the
 * process in attachToProcess, so attachToProcess must run before any line is executed or
 * executeCode is called. When the process terminates, the console editor is disabled on the UI
 * thread. executeCode writes either the selected text or a load command for the whole file
 * directly to the process's standard input.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.console.ConsoleExecuteAction;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.ProcessBackedConsoleExecuteActionHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyCodeExecutor;
import org.jetbrains.plugins.ruby.console.RubyConsoleRootType;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;

final class IrbRubyLanguageConsoleView extends RubyLanguageConsole implements RubyCodeExecutor {
  private final ProcessBackedConsoleExecuteActionHandler myExecuteActionHandler;
  private final String myScriptPath;
  private final String myScriptArgs;
  private final PathMappingSettings myMappingSettings;
  /**
   * Set by attachToProcess; executeCode asserts it is non-null before writing to the process.
   */
  private ProcessHandler myProcessHandler;

  @Nullable private final Module myModule;

  IrbRubyLanguageConsoleView(Project project, @NotNull IrbRunConfiguration config) {
    super(project, config.getName());

    myModule = config.getModule();

    myScriptPath = config.getScriptPath();
    myScriptArgs = config.getScriptArgs();

    myExecuteActionHandler = createConsoleExecuteActionHandler(config.isRailsConsole());

    final AnAction action = new ConsoleExecuteAction(this, myExecuteActionHandler);
    addCustomConsoleAction(action);
    // Binds the action's shortcut to the console editor component, so it fires while the user is
    // typing in the console.
    action.registerCustomShortcutSet(action.getShortcutSet(), getConsoleEditor().getComponent());

    final Sdk sdk = config.getSdk();
    // The SDK is required here because it selects the runner that adds the default path mappings
    // below.
    assert sdk != null;

    // These mappings translate local file paths into the paths the process sees; executeCode uses
    // them to build the load command.
    myMappingSettings = RunnerUtil.getRunner(sdk, myModule).addDefaultMappings(config.getMappingSettings());

    if (config.isRailsConsole()) {
      final ReloadAction reloadAction = new ReloadAction(myExecuteActionHandler);
      addCustomConsoleAction(reloadAction);
      reloadAction.registerAt(getConsoleEditor().getComponent());
    }

    // Once runs the callback only the first time the console becomes visible: it installs input
    // history and moves keyboard focus into the console editor.
    new UiNotifyConnector.Once(this, new Activatable.Adapter() {
      @Override
      public void showNotify() {
        new ConsoleHistoryController(RubyConsoleRootType.getInstance(), "", IrbRubyLanguageConsoleView.this).install();

        IdeFocusManager.getInstance(getProject()).requestFocus(getCurrentEditor().getContentComponent(), true);
      }
    });
  }

  @Override
  public boolean canPause() {
    return false;
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    super.attachToProcess(processHandler);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull final ProcessEvent event) {
        ApplicationManager.getApplication().invokeLater(() -> {
          // The callback runs later on the UI thread, so the project may already be closed by
          // then; in that case the editor is left untouched.
          if (getProject().isDisposed()) {
            return;
          }
          setConsoleEditorEnabled(false);
        });
      }
    });
    if (processHandler instanceof RubyConsoleProcessHandlerEx) {
      ((RubyConsoleProcessHandlerEx)processHandler).setConsole(this);
    }
    myExecuteActionHandler.setProcessHandler(processHandler);
    myProcessHandler = processHandler;
  }

  private ProcessBackedConsoleExecuteActionHandler createConsoleExecuteActionHandler(final boolean isRailsConsole) {
    return new ProcessBackedConsoleExecuteActionHandler(null, false) {
      @Override
      public void processLine(@NotNull String line) {
        // Any prefix of "reload!\n" matches: "reload!" itself, but also "rel" or an empty line.
        // Saving all documents first means the process reads the files as they are currently
        // edited.
        if (isRailsConsole && "reload!\n".startsWith(line)) {
          FileDocumentManager.getInstance().saveAllDocuments();
        }
        super.processLine(line);
        inputSent(line + "\n");
      }
    };
  }

  @Override
  public boolean isIrbConsole(@NotNull final Module module, @NotNull final String irbExecutable) {
    //IRB may be ruby or rails console
    if (!module.equals(myModule)) return false;

    // Because && binds tighter than ||, two cases match. In the first, the script path equals
    // irbExecutable ignoring case and the arguments contain "--irb" or "--prompt", e.g. "--prompt
    // simple". In the second, the path ends in "/rails" and the arguments contain "console". The
    // module check above applies to both cases.
    return (myScriptPath.equalsIgnoreCase(irbExecutable) && (myScriptArgs.contains("--irb") || myScriptArgs.contains("--prompt") )
            || (myScriptPath.endsWith("/rails") && myScriptArgs.contains("console")));
  }

  @Override
  public void executeCode(@NotNull final Module module,
                          @NotNull final Editor editor,
                          @NotNull final VirtualFile file) throws IOException {
    final SelectionModel selectionModel = editor.getSelectionModel();
    String codeToExecute = selectionModel.getSelectedText();
    // With no selection, or only whitespace selected, the whole file is loaded instead. The
    // document is saved first so the load reads the current text from disk.
    if (StringUtil.isEmptyOrSpaces(codeToExecute)) {
      FileDocumentManager.getInstance().saveDocument(editor.getDocument());
      // The local file path is converted through the mappings, producing load "<remote path>".
      codeToExecute = "load \"" + myMappingSettings.convertToRemote(file.getPath()) + "\"";
    }

    final ProcessHandler processHandler = myProcessHandler;
    assert processHandler != null;

    final OutputStream os = processHandler.getProcessInput();
    // If the handler exposes no input stream, the code is dropped without an error.
    if (os != null) {
      os.write((codeToExecute + "\n").getBytes(StandardCharsets.UTF_8));
      os.flush();
    }
  }
}
