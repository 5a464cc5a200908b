/*
 * Keeps a per-file cache of parsed Bundler config maps and invalidates it from local file system
 * events. BundleConfig reads through getValues, which parses a file on first request and then
 * serves the stored map until an event removes it. Content changes, renames, moves and deletions
 * drop affected entries and ask BundleConfigServiceImpl to queue an update. Creating the user
 * config queues an update, while creating another config requests the config of each open
 * project's module containing it. The constructor also watches the home .bundle folder so edits
 * there produce events.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BundleConfigDataService implements VirtualFileListener {
    private static final Logger LOG = Logger.getInstance(BundleConfigDataService.class);

    /**
     * Matches a whole line of the form key: value with no spaces inside either part, e.g.
     * BUNDLE_PATH: "vendor/bundle" gives key BUNDLE_PATH and value "vendor/bundle"; lines such as
     * --- or values containing spaces are skipped.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("\\s*(\\S+):\\s*(\\S+)\\s*");

    /**
     * Entries are added only by getValues and removed only by removeAndRequestUpdate.
     */
    private final Map<VirtualFile, Map<String, String>> myConfigsDataCache = ContainerUtil.newConcurrentMap();

    private BundleConfigDataService() {
        LocalFileSystem.getInstance().addVirtualFileListener(this);
        // to track changes in user global config file
        LocalFileSystem.getInstance()
                .addRootsToWatch(Collections.singletonList(BundleConfig.PATH_TO_USER_BUNDLE_FOLDER), false);
    }

    /**
     * @param configFile config file to read
     * @return key-value map from {@link BundleConfig#CONFIG_FILE_NAME}
     * or empty map if the file could not be read
     */
    @NotNull
    Map<String, String> getValues(@NotNull VirtualFile configFile) {
        // If parsing fails, computeConfigData returns null, so computeIfAbsent stores no entry and
        // the caller gets an empty map; the next call reads the file again.
        return ObjectUtils.notNull(myConfigsDataCache.computeIfAbsent(configFile,
                                                                      it -> ReadAction.compute(() -> computeConfigData(it))),
                                   Collections.emptyMap());
    }

    public void fileCreated(@NotNull VirtualFileEvent event) {
        VirtualFile virtualFile = event.getFile();
        if (!BundleConfig.isConfig(virtualFile)) {
            return;
        }
        VirtualFile userBundleConfig = VfsUtil.findFileByIoFile(new File(BundleConfig.PATH_TO_USER_BUNDLE_CONFIG), false);
        if (virtualFile.equals(userBundleConfig)) {
            BundleConfigServiceImpl.getInstance().queueUpdate();
            return;
        }
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            Module fileModule = ModuleUtilCore.findModuleForFile(virtualFile, project);
            if (fileModule != null) {
                BundleConfigServiceImpl.getInstance().getConfig(fileModule);
            }
        }
    }

    public void beforePropertyChange(@NotNull VirtualFilePropertyEvent event) {
        handleParent(event);
    }

    public void contentsChanged(@NotNull VirtualFileEvent event) {
        // Any file's content change clears its entry, if one exists, and queues an update, whether
        // or not the file is a config.
        removeAndRequestUpdate(event.getFile());
    }

    public void fileDeleted(@NotNull VirtualFileEvent event) {
        handleParent(event);
    }

    private void removeAndRequestUpdate(@NotNull VirtualFile fileToRemove) {
        myConfigsDataCache.remove(fileToRemove);
        BundleConfigServiceImpl.getInstance().queueUpdate();
    }

    private void handleParent(@NotNull VirtualFileEvent event) {
        final VirtualFile possibleParent = event.getFile();
        // Filters a snapshot of the keys; an entry goes when its file is no longer valid or lies
        // at or under the event's file, so deleting a .bundle folder drops the config inside it.
        ContainerUtil.filter(new ArrayList<>(myConfigsDataCache.keySet()),
                             it -> !it.isValid() || VfsUtilCore.isAncestor(possibleParent, it, false)
        ).forEach(this::removeAndRequestUpdate);
    }

    public void beforeFileMovement(@NotNull VirtualFileMoveEvent event) {
        handleParent(event);
    }

    @Nullable
    private static Map<String, String> computeConfigData(@NotNull VirtualFile configFile) {
        try {
            LOG.debug("Computing for " + configFile);
            final String text = VfsUtilCore.loadText(configFile);
            final Map<String, String> values = new HashMap<>();
            // Splits on newlines with separators and empty lines dropped, so each element is one
            // non-empty line.
            StringUtil.split(text, "\n", true, true).forEach(it -> {
                Matcher m = LINE_PATTERN.matcher(it);
                if (m.matches()) {
                    String key = m.group(1);
                    String quotedValue = m.group(2);
                    // unquoteString strips the surrounding quotes, turning "vendor/bundle" into
                    // vendor/bundle.
                    String value = quotedValue == null ? null : StringUtil.unquoteString(quotedValue);
                    if (StringUtil.isNotEmpty(key) && value != null) {
                        values.put(key, value);
                    }
                }
            });
            // Empty results share the immutable empty map; others are wrapped so callers cannot
            // alter a cached map.
            return values.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(values);
        }
        catch (IOException e) {
            // The null return keeps the unreadable file out of the cache.
            LOG.error("Error reading config file " + configFile, e);
            return null;
        }
    }

    @NotNull
    public static BundleConfigDataService getInstance() {
        return Objects.requireNonNull(ServiceManager.getService(BundleConfigDataService.class));
    }
}
