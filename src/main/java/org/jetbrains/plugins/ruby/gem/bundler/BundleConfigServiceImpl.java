/*
 * Caches the project-level and user-level bundle configs of every module with Ruby support, and
 * collects the Gemfiles those configs point to so that isGemFile can answer from that set. Starter
 * attaches the service to each opened project: it registers the existing modules, registers
 * modules as they are added, and queues a refresh on every roots change. A refresh runs at most
 * once per 300 ms merge window. It drops and rebuilds all cached configs, and if the Gemfile set
 * changed, it fires file type change events in a write action on the event thread. Disposing a
 * module removes its entries through a Disposer hook.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.ProjectTopics;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Caches bundle configs of Ruby modules and tracks the Gemfiles they refer to.
 */
public class BundleConfigServiceImpl implements BundleConfigService {
    /**
     * Project-level configs keyed by module, created on the first getConfig call.
     */
    private final Map<Module, BundleConfig> myConfigs = ContainerUtil.newConcurrentMap();
    /**
     * User-level configs keyed by module, created on the first getUserConfig call.
     */
    private final Map<Module, BundleConfig> myUserConfigs = ContainerUtil.newConcurrentMap();
    /**
     * Gemfiles referenced by cached configs. A user Gemfile is added only when the module has no
     * local Gemfile.
     */
    private final Set<VirtualFile> myGemFiles = ContainerUtil.newConcurrentSet();
    /**
     * Modules already registered. Membership guarantees that the dispose hook is attached exactly
     * once per module.
     */
    private final Set<Module> myHandledModules = ContainerUtil.newConcurrentSet();
    /**
     * Merges update requests that arrive within 300 ms into one refreshConfigs run.
     */
    private final MergingUpdateQueue myUpdateQueue = new MergingUpdateQueue("update.queue", 300, true, null);
    /**
     * True only while file type change events are being fired, so that queueUpdate calls made
     * during that window are ignored.
     */
    private boolean myChange = false;

    public BundleConfigServiceImpl() {
        // Make sure the bundle config data service is initialized
        BundleConfigDataService.getInstance();
    }

    private void attachToProject(@NotNull Project project) {
        // Work with already existing modules
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            // checkAndRegisterModule skips modules without Ruby support; those modules are not
            // checked again unless they are added later.
            checkAndRegisterModule(module);
        }
        MessageBusConnection connection = project.getMessageBus().connect();
        connection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
            @Override
            public void rootsChanged(@NotNull final ModuleRootEvent event) {
                // Any roots change may move a Gemfile, so all configs are recomputed rather than
                // just the affected module's.
                queueUpdate();
            }
        });
        connection.subscribe(ProjectTopics.MODULES, new ModuleListener() {
            @Override
            public void moduleAdded(@NotNull final Project project, @NotNull final Module module) {
                checkAndRegisterModule(module);
            }
        });
    }

    public void queueUpdate() {
        if (myChange) {
            // Already in update process
            return;
        }
        // Each request uses this service as its identity, so the queue merges repeated requests
        // into a single pending refresh.
        myUpdateQueue.queue(Update.create(this, this::refreshConfigs));
    }

    private void refreshConfigs() {
        // Snapshot taken before clearing, so the rebuilt set can be compared with the previous one
        // afterwards.
        final Set<VirtualFile> oldGemFiles = myGemFiles.isEmpty() ? Collections.emptySet() : new HashSet<>(myGemFiles);
        myGemFiles.clear();
        // Iterating over copy because items could be removed in case module is disposed
        new ArrayList<>(myHandledModules).forEach(module -> {
            // Removing the entries first makes the getConfig and getUserConfig calls below
            // recreate them, which refills myGemFiles.
            myConfigs.remove(module);
            myUserConfigs.remove(module);
            // Disposed modules are not rebuilt; their entries are already cleared by the two
            // removals above.
            if (!module.isDisposed()) {
                getConfig(module);
                getUserConfig(module);
            }
        });
        // Do not change file types if same gems is defined. It is normally if we only updating config.
        if (!myGemFiles.equals(oldGemFiles)) {
            // myGemFiles was changed, recreate file types
            ApplicationManager.getApplication().invokeLater(
                    () -> WriteAction.run(
                            () -> {
                                // Set around the two fire calls so that roots-change notifications
                                // they cause do not queue another refresh.
                                myChange = true;
                                FileTypeManagerEx.getInstanceEx().fireBeforeFileTypesChanged();
                                FileTypeManagerEx.getInstanceEx().fireFileTypesChanged();
                                myChange = false;
                            }));
        }
    }

    @Contract("null -> false")
    private boolean checkAndRegisterModule(@Nullable Module module) {
        // Config creation reads the project model, so every caller, including getConfig, must hold
        // read access.
        ApplicationManager.getApplication().assertReadAccessAllowed();
        if (module == null || module.isDisposed() || !RModuleUtil.getInstance().hasRubySupport(module)) {
            return false;
        }
        // add returns false for a module that is already registered, so repeated calls neither
        // re-register the dispose hook nor recompute configs.
        boolean moduleRegistered = myHandledModules.add(module);
        if (moduleRegistered) {
            Disposer.register(module, () -> disposeModuleData(module));
            getConfig(module);
            getUserConfig(module);
        }
        // Returns true for both new and already-registered modules, so getConfig proceeds either
        // way.
        return true;
    }

    private void disposeModuleData(@NotNull Module module) {
        ApplicationManager.getApplication().assertIsDispatchThread();
        myHandledModules.remove(module);
        myConfigs.remove(module);
        myUserConfigs.remove(module);
    }

    @Contract("null -> null")
    @org.jetbrains.annotations.Nullable
    public BundleConfig getConfig(@org.jetbrains.annotations.Nullable final Module module) {
        if (!checkAndRegisterModule(module)) {
            return null;
        }
        // When createConfig returns null, nothing is stored, and the next call tries to create the
        // config again.
        return myConfigs.computeIfAbsent(module, it -> registerGemFile(BundleConfig.createConfig(it)));
    }

    private BundleConfig registerGemFile(@org.jetbrains.annotations.Nullable BundleConfig config) {
        if (config == null) {
            return null;
        }
        final VirtualFile bundleGemfileVirtualFile = config.getBundleGemfileVirtualFile();
        // Configs without a resolvable Gemfile add nothing to the set.
        ContainerUtil.addIfNotNull(myGemFiles, bundleGemfileVirtualFile);
        return config;
    }

    @Contract("null -> null")
    @Nullable
    public BundleConfig getUserConfig(@Nullable final Module module) {
        if (!checkAndRegisterModule(module)) {
            return null;
        }
        return myUserConfigs.computeIfAbsent(module, it -> {
            final BundleConfig userConfig = BundleConfig.createUserConfig(it);
            if (userConfig == null) {
                return null;
            }
            // This may create and cache the project config too, which registers the local Gemfile
            // first if one exists.
            BundleConfig localConfig = getConfig(module);
            // Use the user Gemfile if there is no local one
            if (localConfig == null || localConfig.getBundleGemfileVirtualFile() == null) {
                registerGemFile(userConfig);
            }
            return userConfig;
        });
    }

    @Override
    @Contract("null -> false")
    public boolean isGemFile(@Nullable final VirtualFile virtualFile) {
        return virtualFile != null && myGemFiles.contains(virtualFile);
    }

    @NotNull
    public static BundleConfigServiceImpl getInstance() {
        // The cast assumes the registered BundleConfigService implementation is this class.
        return (BundleConfigServiceImpl) ServiceManager.getService(BundleConfigService.class);
    }

    public static class Starter implements StartupActivity {
        @Override
        public void runActivity(@NotNull Project project) {
            BundleConfigServiceImpl.getInstance().attachToProject(project);
        }
    }
}
