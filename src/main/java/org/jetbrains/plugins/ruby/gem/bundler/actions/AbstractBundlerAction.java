package org.jetbrains.plugins.ruby.gem.bundler.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Runs one bundler command ("bundle install", "bundle update", ...) for the module of the action's
 * context. The action's text is the command, so it reads as a bundle subcommand. A caller may set
 * work to run just before bundler starts and after it ends well; both are used once.
 */
public abstract class AbstractBundlerAction extends AnAction {
  private final String myCommand;
  private @Nullable Runnable myPreFlightAction;
  private @Nullable Runnable myPostFlightAction;

  protected AbstractBundlerAction(@NotNull String command) {
    super(command);
    myCommand = command;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    e.getPresentation().setEnabledAndVisible(module != null &&
                                             RModuleUtil.getInstance().findRubySdkForModule(module) != null &&
                                             BundlerUtil.hasGemfile(module));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    if (module != null) {
      runBundlerAction(module);
    }
  }

  public void setPreFlightAction(@Nullable Runnable preFlightAction) {
    myPreFlightAction = preFlightAction;
  }

  public void setPostFlightAction(@Nullable Runnable postFlightAction) {
    myPostFlightAction = postFlightAction;
  }

  /**
   * Runs the command in a console with the module's Ruby SDK; nothing runs without one. The
   * pre-flight work runs first, and the post-flight work after bundler exits with code 0.
   */
  public void runBundlerAction(@NotNull Module module) {
    Runnable preFlightAction = myPreFlightAction;
    Runnable postFlightAction = myPostFlightAction;
    myPreFlightAction = null;
    myPostFlightAction = null;

    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) return;
    if (preFlightAction != null) {
      preFlightAction.run();
    }
    GemRunner.bundle(module, sdk, myCommand, null, null, postFlightAction, getAdditionalOptions(module), false);
  }

  /** The options after the command, or null for none. */
  protected @Nullable String getAdditionalOptions(@NotNull Module module) {
    return null;
  }
}
