/*
 * Menu action that shows the output of the gem environment command for the module's Ruby SDK,
 * followed by an IDE-side summary. update enables it only when the module's Ruby SDK is registered
 * with GemManager, and keeps it visible in RubyMine even while it is disabled. actionPerformed
 * builds the summary on the action's thread and runs the gem command in a background task. The
 * task trims the command's formatting and then uses invokeLater to show the combined text, or an
 * error dialog, on the UI thread.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.CommonBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.intellij.util.SystemProperties;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class ShowGemEnvironmentAction extends AnAction implements DumbAware {

  @Override
  public void update(@NotNull final AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    Module module = RModuleUtil.getInstance().getModule(dataContext);
    Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
    // A missing module, a missing SDK, or an SDK unknown to GemManager each disable the action.
    boolean isEnabled = sdk != null && GemManager.getInstance().isRegistered(sdk);

    e.getPresentation().setEnabled(isEnabled);
    // Outside RubyMine, a disabled action is hidden rather than greyed out.
    e.getPresentation().setVisible(isEnabled || PlatformUtils.isRubyMine());
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    // These asserts rely on update having enabled the action only when a module with a Ruby SDK
    // exists.
    assert module != null;
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    assert sdk != null;
    // The IDE summary is gathered before the task starts, so only the gem command runs in the
    // background.
    String rubyMineEnvironmentInfo = collectRMGemsEnvironment(sdk, module);
    
    final Project project = module.getProject();
    final Sdk sdk2 = sdk;
    
    Task task = new Task.Backgroundable(project, "Running 'gem environment' command...") {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        // A null result means the command produced no output to show, which leads to the error
        // dialog below.
        String output = GemRunner.getRawEnvironment(module, sdk2);
        // Example: the header line is dropped (with or without \r), a nested line "    - /gems"
        // becomes "  /gems", and a top-level line "  - RUBY VERSION: x" becomes "RUBY VERSION: x".
        output = output != null ? output.replaceAll("RubyGems Environment:(\r)?\n","") : null;
        output = output != null ? output.replace("    - ", "  ") : null;
        output = output != null ? output.replace("  - ", "") : null;
        final String processedOutput = output;
        // Dialogs must be shown on the UI thread, so the result is handed over with invokeLater
        // instead of being shown from the background task.
        ApplicationManager.getApplication().invokeLater(() -> {
          if (processedOutput != null) {
            // The command output comes first, then the IDE summary, in a dialog with a single OK
            // button at index 0.
            Messages.showDialog(project, "", "RubyGems Environment", processedOutput + rubyMineEnvironmentInfo,
                                new String[]{CommonBundle.getOkButtonText()}, 0, 0, null);
          }
          else {
            Messages.showErrorDialog("Error running 'gem environment'",
                                     "RubyGems Environment");
          }
        });
      }
    };
    // The Backgroundable task runs off the UI thread with the title above shown as its progress
    // text.
    ProgressManager.getInstance().run(task);
  }

  
  /**
   * The summary starts with a newline and a dashed separator, which split it from the command
   * output it is appended to. It lists IDE, OS, Java and SDK details, then the load path, gem
   * paths and module gems. Entries in each list are indented five spaces.
   */
  private static String collectRMGemsEnvironment(@NotNull final Sdk sdk, @NotNull final Module module) {
    StringBuilder buff = new StringBuilder();
    buff.append('\n');
    buff.append("----------------------");
    buff.append('\n');
    String rubyInterpreterPath = sdk.getHomePath();
    ApplicationInfoEx appInfo = ApplicationInfoEx.getInstanceEx();
    buff.append("IDE: ").append(appInfo.getFullApplicationName()).append(", build #").append(appInfo.getBuild().asString()).append('\n');
    buff.append("OS: ").append(System.getProperty("os.name")).append(' ').append(SystemInfo.OS_VERSION).append('[').append(SystemInfo.OS_ARCH).append(']').append('\n');
    buff.append("Java: ").append(SystemInfo.JAVA_RUNTIME_VERSION).append('\n');
    buff.append("RubyMine SDK Environment:").append('\n');
    buff.append("Sdk: ").append(sdk.getName()).append('\n');
    buff.append("Sdk Version: ").append(sdk.getVersionString()).append('\n');
    buff.append("Ruby Interpreter: ").append(rubyInterpreterPath).append('\n');
    buff.append("RVM Sdk: ").append(RubySdkUtil.getRubySdkAdditionalData(sdk).getVersionManagerSdkAdditionalData().getPresentableText());
    buff.append("Sdk Language Level: ").append(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk).getShortName()).append('\n');
    buff.append("Sdk Load Path:").append('\n');
    VirtualFile[] roots = RubySdkUtil.getSdkRoots(sdk);
    // An SDK with no roots prints a single "<empty>" line instead of an empty section.
    if(roots.length == 0) {
      buff.append("<empty>").append('\n');
    }
    else {
      for(VirtualFile root : roots) {
          buff.append("     ").append(shortenPath(root.getPath())).append('\n');
      }
    }
    buff.append("Sdk Gem paths: ").append('\n');
    Collection<String> gemRootUrls = GemManager.getInstance().getGemRootUrlsForSDK(sdk);
    // As with the roots, an empty collection of gem root URLs is shown as "<empty>".
    if(gemRootUrls.size() == 0) {
      buff.append("<empty>").append('\n');
    }
    else {
      for(String gemRootUrl : gemRootUrls) {
          buff.append("     ").append(shortenPath(gemRootUrl)).append('\n');
      }
    }
    buff.append("Gems used for '").append(module.getName()).append("':").append('\n');
    // Each gem takes two lines: "name (version)" and then its shortened URL, indented nine spaces.
    for(GemInfo gem : GemManager.getAllGems(module)) {
        String url = gem.getUrl();
        buff.append("     ").append(gem.getName()).append(" (").append(gem.getVersion()).append(')').append('\n');
        buff.append("         ").append(shortenPath(url)).append('\n');
    }

    return buff.toString();
  }

  private static String shortenPath(String url) {
    return url.replace("file://", "").replace(SystemProperties.getUserHome(), "~");
  }
}
