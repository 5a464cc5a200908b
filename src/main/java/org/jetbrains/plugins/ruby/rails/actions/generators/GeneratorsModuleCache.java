/*
 * Caches, per module, the Rails generator names and the actions registered for them, and collects
 * undo steps for Gemfile edits made around generator runs. The constructor subscribes to
 * gem-change messages, which trigger a forced silent reload. It then seeds the list from what
 * GeneratorsExternalizer loads for the Rails app home directory. reloadGenerators sets the loading
 * flag, clears the action list and passes this cache to GeneratorsUtil.loadGeneratorsList, while
 * setGenerators registers one action per name, notifies listeners and clears the flag. Undo
 * runnables are replayed from notification hyperlinks, or discarded when those notifications
 * expire.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorsActionGroup;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.testing.actions.RubyTestFinder;
import org.jetbrains.plugins.ruby.utils.ActionUtil;

public class GeneratorsModuleCache {

  private static final Logger LOG = Logger.getInstance(GeneratorsModuleCache.class);
  /**
   * Static, so it affects every module's cache; it lets reloads run in a headless environment and
   * is set only while runWithUpdateInTestMode is running its runnable.
   */
  private static boolean ourForceUpdateInTestMode = false;
  private final Module myModule;
  private String[] myGenerators;
  /**
   * Becomes true once a non-null list has been set; getGenerators reads it to decide whether a
   * reload is needed.
   */
  private boolean myLoadedGenerators = false;

  /**
   * Stops reloadGenerators from starting a second load while one is pending; setGenerators clears
   * it, even when given null.
   */
  private boolean myLoadingGenerators;

  private final List<SimpleGeneratorAction> myGeneratorActions = new ArrayList<SimpleGeneratorAction>();

  public static GeneratorsModuleCache getInstance(@NotNull final Module module) {
    return module.getComponent(GeneratorsModuleCache.class);
  }

  public GeneratorsModuleCache(final Module module) {
    // The connection takes the module as its parent disposable, so the subscription ends when the
    // module is disposed.
    final MessageBusConnection connection = module.getMessageBus().connect(module);
    connection.subscribe(GemManager.MODULE_GEMS_CHANGED_TOPIC, new GemManager.ModuleGemsListener() {
      @Override
      public void gemsChanged() {
        // The SDK is looked up at the moment the gems change, and the reload is both forced and
        // silent.
        reloadGenerators(true, RModuleUtil.getInstance().findRubySdkForModule(module), true);
      }
    });

    myModule = module;

    // With no Rails app home directory the list stays null and unloaded, so the first
    // getGenerators call triggers a reload.
    final String railsApplicHomeDirPath = RailsFacetUtil.getRailsAppHomeDirPath(module);
    if (railsApplicHomeDirPath != null) {
      GeneratorsExternalizer generatorsExt = new GeneratorsExternalizer();
      String[] list = generatorsExt.loadGeneratorList(railsApplicHomeDirPath);
      setGenerators(list);
    }
  }

  public interface GeneratorListener {
    void onGeneratorsLoaded();
  }

  /**
   * A concurrent list, so listeners can be added or removed while setGenerators is iterating over
   * them.
   */
  private final Collection<GeneratorListener> myGeneratorListeners = ContainerUtil.createConcurrentList();

  public void addGeneratorListener(@NotNull final GeneratorListener generatorListener) {
    myGeneratorListeners.add(generatorListener);
  }

  public void removeGeneratorListener(@NotNull final GeneratorListener generatorListener) {
    myGeneratorListeners.remove(generatorListener);
  }

  /**
   * Reuses any action already registered under the derived id, for example "rails:generator:model"
   * for "model"; otherwise GeneratorsActionGroup creates one.
   */
  private static AnAction registerGeneratorIfNecessary(@NotNull final String generator) {
    return ActionUtil.registerActionIfNecessary(getActionId(generator),
                                                () -> GeneratorsActionGroup.createGeneratorAction(generator));
  }

  public boolean isLoadingGenerators() {
    return myLoadingGenerators;
  }

  public void setGenerators(@Nullable final String[] generators) {
    myGenerators = generators;

    // A null list leaves the loaded flag as it was and notifies no listener, but the loading flag
    // is still cleared below.
    if (generators != null) {
      myLoadedGenerators = true;
      for (String generator : generators) {
        final AnAction generatorAction = registerGeneratorIfNecessary(generator);
        // The assert is checked only when assertions are enabled; without them, a non-matching
        // action fails at the cast instead.
        assert (generatorAction instanceof SimpleGeneratorAction) : "Got inappropriate action for " + generator + ": " + generatorAction;
        myGeneratorActions.add((SimpleGeneratorAction)generatorAction);
      }
      for (GeneratorListener listener : myGeneratorListeners) {
        listener.onGeneratorsLoaded();
      }
    }

    myLoadingGenerators = false;
  }

  public String[] getGenerators() {
    // The reload here is not silent; the method returns whatever list is stored at that point,
    // which is null if none has been set.
    if (!myLoadedGenerators) {
      reloadGenerators(true, RModuleUtil.getInstance().findRubySdkForModule(myModule), false);
    }
    return myGenerators;
  }

  public void reloadGenerators(final boolean forceRegenerate, final Sdk sdk, final boolean isSilently) {
    // In a headless environment reloads are skipped unless runWithUpdateInTestMode is active.
    if (!ourForceUpdateInTestMode && ApplicationManager.getApplication().isHeadlessEnvironment()) {
      return;
    }
    // While a load is pending, the call is ignored entirely, including its forceRegenerate and sdk
    // arguments.
    if (!myLoadingGenerators) {
      myLoadingGenerators = true;
      myGeneratorActions.clear();
      GeneratorsUtil.loadGeneratorsList(forceRegenerate, myModule, sdk, this, isSilently);
    }
  }

  public Collection<SimpleGeneratorAction> getGeneratorActions() {
    return myGeneratorActions;
  }

  @NonNls
  public static String getActionId(final String generator) {
    return "rails:generator:" + generator;
  }

  /**
   * Appends a gem line to the module's Gemfile and registers an undo step that writes the previous
   * text back. For "rspec", the text gains a blank line, then gem 'rspec'. Returns false when
   * there is no Gemfile or the read or write fails.
   */
  public static boolean appendGemToGemfile(@NotNull final Module module, @NotNull final String gemName) {
    final VirtualFile gemfile = BundlerUtil.getGemfile(module);
    if (gemfile == null) {
      return false;
    }

    try {
      final StringBuilder builder = new StringBuilder(VfsUtilCore.loadText(gemfile));
      // Captured before the append so the undo step can restore the exact prior text.
      final String oldContent = builder.toString();
      builder.append("\n\ngem '").append(gemName).append('\'');
      // The save runs inside a write action; an IOException thrown in compute comes back out of
      // runWriteAction to the catch below.
      return ApplicationManager.getApplication().runWriteAction(new ThrowableComputable<Boolean, IOException>() {
        public Boolean compute() throws IOException {
          VfsUtil.saveText(gemfile, builder.toString());
          // The undo step goes to this module's cache, so only that cache's rollback notifications
          // can replay it.
          getInstance(module).registerGeneratorUndoAction(new Runnable() {
            public void run() {
              try {
                VfsUtil.saveText(gemfile, oldContent);
              } catch (IOException e) {
                LOG.error("Cannot rollback Gemfile; " + e.getMessage());
              }
            }
          });
          return true;
        }
      });
    } catch (IOException e) {
      LOG.warn("Cannot update Gemfile; " + e.getMessage());
      return false;
    }
  }

  public void registerGeneratorUndoAction(@NotNull final Runnable undoAction) {
    myUndoActions.add(undoAction);
  }

  private void unregisterGeneratorUndoActions() {
    myUndoActions.clear();
  }

  @NotNull
  public Notification createGeneratorNotFoundNotification(@NotNull final String generatorName) {
    // When the notification expires, all collected undo steps are dropped, so a later rollback
    // cannot replay them.
    final Notification notification =
      new Notification(RubyTestFinder.NOTIFICATION_GROUP.getDisplayId(),
                       RBundle.message("generator.notification.not.found.title"),
                       RBundle.message("generator.notification.not.found.content", generatorName),
                       NotificationType.WARNING, new TestGeneratorNotFoundListener()).
        whenExpired(new Runnable() {
      public void run() {
        unregisterGeneratorUndoActions();
      }
    });
    return notification;
  }

  public Notification createGeneratorRollbackNotification(@NotNull final String generatorName) {
    final Notification notification =
      new Notification(RubyTestFinder.NOTIFICATION_GROUP.getDisplayId(),
                       RBundle.message("generator.notification.after.title"),
                       RBundle.message("generator.notification.after.content", generatorName),
                       NotificationType.INFORMATION, new PostGeneratorListener()).
        whenExpired(new Runnable() {
      public void run() {
        unregisterGeneratorUndoActions();
      }
    });
    return notification;
  }

  private class TestGeneratorNotFoundListener extends NotificationListener.Adapter {
    protected void hyperlinkActivated(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
      // Links other than "rollback" just expire the notification, which also drops the undo steps.
      if ("rollback".equals(event.getDescription())) {
        rollbackTestGenerationSteps();
      }
      notification.expire();
    }
  }

  private class PostGeneratorListener extends NotificationListener.Adapter {
    protected void hyperlinkActivated(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
      // "got_it" returns without expiring, so the notification stays and the undo steps are kept
      // for a later rollback.
      if ("got_it".equals(event.getDescription())) {
        return;
      }
      if ("rollback".equals(event.getDescription())) {
        rollbackTestGenerationSteps();
      }
      notification.expire();
    }
  }

  private final Collection<Runnable> myUndoActions = ContainerUtil.createConcurrentList();

  private void rollbackTestGenerationSteps() {
    // Runs as a write command on the project, so all restored files are written under the write
    // lock in one command.
    WriteCommandAction.runWriteCommandAction(myModule.getProject(), new Runnable() {
      public void run() {
        // For a disposed module nothing runs and the undo list is left as is.
        if (myModule.isDisposed()) return;
        // Steps run in the order they were registered, and the list is emptied afterwards, so a
        // second rollback does nothing.
        for (Runnable action : myUndoActions) {
          action.run();
        }
        myUndoActions.clear();
      }
    });
  }

  public static void runWithUpdateInTestMode(@NotNull final Runnable runnable) {
    // Saving the prior value lets nested calls restore the outer state; the finally block restores
    // it even if the runnable throws.
    final boolean oldValue = ourForceUpdateInTestMode;
    ourForceUpdateInTestMode = true;
    try {
      runnable.run();
    } finally {
      ourForceUpdateInTestMode = oldValue;
    }
  }
}
