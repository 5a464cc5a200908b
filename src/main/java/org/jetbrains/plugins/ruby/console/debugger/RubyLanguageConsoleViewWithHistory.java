/*
 * A Ruby console used while debugging, which sends typed input to the debug process, keeps an
 * input history per project and follows where the debugger is stopped. The constructor installs
 * the execute action and the history first, then registers a session listener. On each pause or
 * frame change, the listener turns the current source position into the enclosing Ruby PSI element
 * and sets it as the console's context. It clears that context before the program resumes.
 */
package org.jetbrains.plugins.ruby.console.debugger;

import com.intellij.execution.console.ConsoleExecuteAction;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyConsoleExecuteActionHandler;
import org.jetbrains.plugins.ruby.console.RubyConsoleRootType;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class RubyLanguageConsoleViewWithHistory extends RubyLanguageConsole {
    RubyLanguageConsoleViewWithHistory(Project project, String title,
                                              @NotNull RubyDebugProcess debugProcess) {
        super(project, title);
        addExecutionHandlerAndHistory(debugProcess);

        addDebugSessionListenerToConsole(this, debugProcess);
    }

    @NotNull
    @Override
    public AnAction[] createConsoleActions() {
        // The controller is looked up by this console, so this method relies on the install step
        // that the constructor runs.
        ConsoleHistoryController historyController = ConsoleHistoryController.getController(this);
        //noinspection ConstantConditions
        return ArrayUtil.append(super.createConsoleActions(), historyController.getBrowseHistory());
    }

    private void addExecutionHandlerAndHistory(RubyDebugProcess debugProcess) {
        RubyConsoleExecuteActionHandler executeActionHandler = new RubyConsoleExecuteActionHandler(this, debugProcess);
        // The action is enabled only while the debug process has not terminated. Its shortcut is
        // bound on the console editor's component so that it fires while typing there.
        ConsoleExecuteAction action = new ConsoleExecuteAction(this, executeActionHandler, c -> !debugProcess.getProcessHandler().isProcessTerminated());
        action.registerCustomShortcutSet(action.getShortcutSet(), getConsoleEditor().getComponent());

        String persistenceId = getHistoryPersistenceId(getProject());
        ConsoleHistoryController historyController = new ConsoleHistoryController(RubyConsoleRootType.getInstance(),
                                                                                 persistenceId,
                                                                                 this);
        historyController.install();

        // When nothing is stored under the debug key, history saved under the plain project URL is
        // loaded instead. For example, a project at "/work/app" is looked up first as
        // "/work/app:debug" and then as "/work/app".
        if (!historyController.hasHistory()) {
            String oldPersistenceId = getProject().getPresentableUrl();
            //noinspection ConstantConditions
            historyController.loadHistory(oldPersistenceId);
        }
    }

    private static String getHistoryPersistenceId(@NotNull Project project) {
        return project.getPresentableUrl() + ":" + "debug";
    }

    private static void addDebugSessionListenerToConsole(@NotNull final RubyLanguageConsole languageConsole,
                                                        @NotNull final RubyDebugProcess debugProcess) {
        final Project project = languageConsole.getProject();

        debugProcess.getSession().addSessionListener(new XDebugSessionListener() {
            @Override
            public void sessionPaused() {
                // On a pause and on a frame switch alike, the context is recomputed from the
                // session's current position.
                languageConsole.setContext(findCurrentPositionContextElement(project, debugProcess));
            }

            @Override
            public void stackFrameChanged() {
                languageConsole.setContext(findCurrentPositionContextElement(project, debugProcess));
            }

            @Override
            public void beforeSessionResume() {
                // The paused position no longer applies once execution continues, so the context
                // is cleared.
                languageConsole.setContext(null);
            }
        });
    }

    @Nullable
    private static RPsiElement findCurrentPositionContextElement(@NotNull final Project project,
                                                                 @NotNull final RubyDebugProcess debugProcess) {
        XSourcePosition currentPosition = debugProcess.getSession().getCurrentPosition();
        // When the session has no current position, the context becomes null.
        if (currentPosition == null) return null;

        // PSI is read inside a read action. getParentOfType is strict, so it returns the nearest
        // Ruby element above the found element, or null if there is none or no element was found.
        return ReadAction.compute(() -> {
            PsiElement element = XDebuggerUtil.getInstance().findContextElement(currentPosition.getFile(), currentPosition.getOffset(),
                                                                                project, false);
            return PsiTreeUtil.getParentOfType(element, RPsiElement.class);
        });
    }
}
