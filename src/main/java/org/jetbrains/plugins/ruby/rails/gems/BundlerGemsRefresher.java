/*
 * Keeps Bundler configuration and vendor cache directories in step with the module model. On
 * project open it watches each module's bundle config file and attaches a file listener; on close
 * it removes both. Created, changed, moved and copied files go to onFileModified, which re-reads
 * the module's bundle config, excludes its bundle path from the content root and refreshes the
 * gemset. Deletions drop the matching watch and refresh the gemset. A new vendor/cache directory
 * is excluded directly.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfig;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfigServiceImpl;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class BundlerGemsRefresher implements ProjectComponent {
    @NotNull
    private final Project   myProject;
    @NotNull
    private final Map<String, LocalFileSystem.WatchRequest> myWatchRequests = Maps.newHashMap();
    private final VirtualFileListener myListener = new VirtualFileListener() {


        @Override
        public void contentsChanged(@NotNull VirtualFileEvent event) {
            onFileModified(event.getFile());
        }

        @Override
        public void fileCreated(@NotNull VirtualFileEvent event) {
            VirtualFile file = event.getFile();
            // A new "vendor" directory yields its "cache" child, a new "cache" directory yields
            // itself, and any other file yields null and goes to the branches below.
            final VirtualFile cacheDir = file.isDirectory() ?
                    BundlerVendorCacheGemsProvider.VENDOR.equals(file.getName()) ? file.findChild(BundlerVendorCacheGemsProvider.CACHE)
                    : BundlerVendorCacheGemsProvider.CACHE.equals(file.getName()) ? file : null
                    : null;
            if (cacheDir != null) {
                final Module module = getModule(cacheDir);
                if (!RModuleUtil.getInstance().hasRubySupport(module)) {
                    return;
                }

                // No config file is passed, so excluding a vendor cache never registers a watch
                // root.
                excludeBundleDirectory(module, null, cacheDir);
            }
            else if (BundlerUtil.isBundlerDir(file)) {
                VirtualFile config = file.findChild("config");
                if (config != null) {
                    BundlerGemsRefresher.this.onFileModified(config);
                }
            }
            else {
                BundlerGemsRefresher.this.onFileModified(file);
            }
        }

        @Override
        public void fileDeleted(@NotNull VirtualFileEvent event) {
            BundlerGemsRefresher.this.onFileDeleted(event.getFile());
        }

        @Override
        public void fileMoved(@NotNull VirtualFileMoveEvent event) {
            BundlerGemsRefresher.this.onFileModified(event.getFile());
        }

        @Override
        public void fileCopied(@NotNull VirtualFileCopyEvent event) {
            BundlerGemsRefresher.this.onFileModified(event.getFile());
        }
    };

    public BundlerGemsRefresher(@NotNull Project project) {
        myProject = project;
    }

    @Override
    public void projectOpened() {
        // The default project has no real modules or files to watch, so it is skipped here and
        // when closing.
        if (myProject.isDefault()) return;

        for (Module module : ModuleManager.getInstance(myProject).getModules()) {
            BundleConfig moduleConfig = BundleConfigServiceImpl.getInstance().getConfig(module);
            if (moduleConfig != null) {
                // Only modules with an existing bundle config get a watch at open time; others are
                // picked up later by the listener.
                registerWatchRoot(moduleConfig.getConfigFile().getPath());
            }
        }

        LocalFileSystem.getInstance().addVirtualFileListener(myListener);
    }

    private void registerWatchRoot(@NotNull String path) {
        synchronized (myWatchRequests) {
            // One watch per path; the false argument asks for a non-recursive watch of that single
            // path.
            if (myWatchRequests.containsKey(path)) return;
            LocalFileSystem.WatchRequest request = LocalFileSystem.getInstance().addRootToWatch(path, false);
            if (request != null) {
                myWatchRequests.put(path, request);
            }
        }
    }

    @Override
    public void projectClosed() {
        if (myProject.isDefault()) return;

        List<LocalFileSystem.WatchRequest> requests = null;
        synchronized (myWatchRequests) {
            // The requests are copied and the map cleared under the lock, and the watches are then
            // removed outside it.
            requests = Lists.newArrayList(myWatchRequests.values());
            myWatchRequests.clear();
        }

        LocalFileSystem.getInstance().removeWatchedRoots(requests);
        LocalFileSystem.getInstance().removeVirtualFileListener(myListener);
    }

    private void onFileDeleted(@Nullable VirtualFile file) {
        String pathToRemove;
        Module module;
        if (BundlerUtil.isBundlerDir(file)) {
            // A deleted Bundler directory takes its config with it, so the watch keyed by that
            // config path is the one to drop; the module is found from the directory's parent.
            pathToRemove = file.getPath() + "/" + "config";
            VirtualFile root = file.getParent();
            module = root == null ? null : ProjectRootManager.getInstance(myProject).getFileIndex().getModuleForFile(root);
        }
        else if (BundleConfig.isConfig(file)) {
            pathToRemove = file.getPath();
            module = getModule(file);
        }
        else {
            return;
        }

        // Deletions outside a module with Ruby support are ignored, leaving any watch in place.
        if (module != null && RModuleUtil.getInstance().hasRubySupport(module)) {
            synchronized (myWatchRequests) {
                LocalFileSystem.WatchRequest request = myWatchRequests.remove(pathToRemove);
                if (request != null) {
                    LocalFileSystem.getInstance().removeWatchedRoot(request);
                }
            }

            GemManager.updateGemset(module);
        }
    }

    @Nullable
    private Module getModule(@NotNull VirtualFile file) {
        // The module is taken from the grandparent, since a config lives inside a Bundler
        // directory under the module root: for "<root>/<dir>/config" the lookup uses "<root>".
        VirtualFile parent = file.getParent();
        if (parent == null) return null;
        VirtualFile root = parent.getParent();
        if (root == null) return null;

        return ProjectRootManager.getInstance(myProject).getFileIndex().getModuleForFile(root);
    }

    private void onFileModified(@Nullable VirtualFile file) {
        if (BundlerUtil.isBundlerDir(file)) {
            // A Bundler directory is swapped for its config child so the check below sees the
            // config file itself.
            file = file.findChild("config");
        }

        if (!BundleConfig.isConfig(file)) {
            return;
        }

        Module module = getModule(file);
        if (module != null && RModuleUtil.getInstance().hasRubySupport(module)) {
            BundleConfig bundleConfig = BundleConfigServiceImpl.getInstance().getConfig(module);
            if (bundleConfig == null) return;
            // The bundle path comes from the freshly read config, not from the changed file, so a
            // changed path gets excluded before the gemset is refreshed.
            excludeBundleDirectory(module, file, bundleConfig.getBundlePathVirtualFile());
            GemManager.updateGemset(module);
        }
    }

    private void excludeBundleDirectory(@NotNull Module module, @Nullable VirtualFile configFile, @Nullable VirtualFile bundleDir) {
        // Returns without change when there is no directory, it is already excluded, it lies in no
        // content root, or no content entry matches that root.
        if (bundleDir == null) return;
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
        if (fileIndex.isExcluded(bundleDir)) return;

        VirtualFile theRoot = fileIndex.getContentRootForFile(bundleDir);
        if (theRoot == null) return;

        if (!markFolderAsExcluded(module, bundleDir, theRoot)) return;
        // Once the bundle directory is excluded, a config file inside it gets its own watch so
        // that later edits still reach the listener.
        if (configFile != null && fileIndex.isExcluded(configFile)) {
            registerWatchRoot(configFile.getPath());
        }

        // The notification is shown only when an exclusion was actually committed.
        new Notification("Gem Manager", RBundle.message("gems.directory.excluded.title"), RBundle.message("gems.directory.excluded.message", bundleDir.getPath()),
                NotificationType.INFORMATION).
                notify(module.getProject());
    }

    private static boolean markFolderAsExcluded(@NotNull final Module module, @NotNull final VirtualFile bundleDir, @NotNull final VirtualFile theRoot) {
        // Editing the root model needs a write action; the model is committed for the content
        // entry whose URL equals the root.
        return WriteAction.compute(() -> {
            ModifiableRootModel modifiableModel = ModuleRootManager.getInstance(module).getModifiableModel();
            for (ContentEntry entry : modifiableModel.getContentEntries()) {
                if (entry.getUrl().equals(theRoot.getUrl())) {
                    entry.addExcludeFolder(bundleDir);
                    modifiableModel.commit();
                    return true;
                }
            }
            // With no matching entry the uncommitted model is disposed rather than left open, and
            // false stops the caller.
            modifiableModel.dispose();
            return false;
        });
    }

}
