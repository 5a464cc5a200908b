/*
 * Keeps the IDE's list of local Ruby SDKs in step with the interpreters a version manager has
 * installed under its installation roots. Initialization puts a non-recursive watch and a listener
 * on each existing root, and the listener asks for an asynchronous refresh when a direct child of
 * that root is created or deleted. A refresh turns each root's child directories into SDK
 * descriptions, registers the ones not yet present and removes managed SDKs that are no longer
 * found. Two SDKs count as the same when their type, executable and version-manager data match.
 * Subclasses supply the handler, the candidate version-manager paths and the root path names.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public abstract class SdkRefresherBase extends AbstractSdkRefresher {

    private static final Logger LOG = Logger.getInstance(SdkRefresherBase.class);

    /**
     * Lets the refresher run in a headless environment; it is true only while
     * doWithSdkRefreshersEnabled runs its runnable.
     */
    private static boolean ourIsRefresherTest = false;
    /**
     * Roots that already have a watch request and a listener; the synchronized addRootToWatch
     * guards it, so a second call for the same root adds no second listener.
     */
    private final Set<VirtualFile> myWatchedRoots = new HashSet<>();

    @Override
    public final boolean isManagedSdk(@Nullable Sdk sdk) {
        // A matching handler is not enough: remote SDKs with the same handler are excluded, so
        // doRefreshSDKs never removes them.
        return RubyVersionManagerHandler.from(sdk) == getVersionManagerHandler()
                && !RubyRemoteInterpreterManager
                .getInstance()
                .isRemoteSdk(sdk)
        ;
    }

    @Override
    protected final void doInitialize() {
        // Only roots that exist as directories at this moment get watched, because
        // getInstallationsRoots drops the others.
        getInstallationsRoots().forEach(this::addRootToWatch);
        doAdditionalInitialization();
    }

    protected final synchronized void addRootToWatch(@NotNull VirtualFile root) {
        if (myWatchedRoots.add(root)) {
            myLog.debug("Setting watcher and listener to " + root);
            // The false argument asks for a non-recursive watch; the listener reacts only to
            // direct children of the root in any case.
            LocalFileSystem.getInstance().addRootToWatch(root.getPath(), false);
            LocalFileSystem.getInstance().addVirtualFileListener(new SdkRootsListener(root));
        }
    }

    protected void doAdditionalInitialization() {}

    @NotNull
    protected Set<? extends RubySdkInfo> getSdkInfos() {
        Path versionManagerPath = getVersionManagerPath();
        // With no version manager found, the result is empty, and doRefreshSDKs then removes every
        // SDK this refresher manages.
        if (versionManagerPath == null) {
            myLog.debug("Could not find version manager path");
            return Collections.emptySet();
        }
        myLog.debug("Found version manager in " + versionManagerPath);
        String versionManagerPathName = versionManagerPath.toString();
        return getInstallationsRoots()
                .stream()
                .flatMap(it -> {
                    myLog.debug("Looking for installations in: " + it);
                    // In unit test mode each root is refreshed synchronously and recursively, so
                    // directories a test just created on disk show up in getChildren.
                    if (ApplicationManager.getApplication().isUnitTestMode()) {
                        VfsUtil.markDirtyAndRefresh(false, true, true, it);
                    }
                    return Arrays.stream(it.getChildren());
                })
                .filter(VirtualFile::isDirectory)
                .flatMap(it -> getSdkInfosForInterpreterHome(versionManagerPathName, it))
                .collect(Collectors.toSet());
    }

    @NotNull
    protected Stream<? extends RubySdkInfo> getSdkInfosForInterpreterHome(
            @NotNull String versionManagerPathName,
            @NotNull VirtualFile interpreterHome) {
        // By default each interpreter home yields exactly one description with a null third
        // argument; subclasses may override this to yield none or several.
        return Stream.of(new RubySdkInfo(versionManagerPathName, interpreterHome, null));
    }

    @Override
    public final void doRefreshSDKs() {
        myLog.debug("Refreshing sdks");
        Set<? extends RubySdkInfo> sdkInfos = getSdkInfos();
        myLog.debug("Got " + sdkInfos.size() + " sdk infos");
        List<? extends Sdk> registeredSdks = getRegisteredRubySdks();
        myLog.debug("Got " + registeredSdks.size() + " ruby sdks");
        Collection<? extends Sdk> managedSdk = ContainerUtil.filter(registeredSdks, this::isManagedSdk);
        myLog.debug("Got " + managedSdk.size() + " sks managed by me");

        // A description is created only if it has an SDK type and an executable and no registered
        // Ruby SDK equals it, whether or not this refresher manages that SDK, so an SDK the user
        // added by hand for the same executable and data blocks a duplicate.
        Collection<? extends RubySdkInfo> toCreate = ContainerUtil.filter(sdkInfos, (it) -> {
            boolean result = it != null && it.getSdkType() != null && it.getRubyExecutable() != null && canBeRegistered(it, registeredSdks);
            if (result) {
                myLog.debug("Should be created: " + it);
            }
            return result;
        });
        myLog.debug(toCreate.size() + " sdks should be created");

        // A managed SDK survives only if some discovered description equals it; deleting an
        // interpreter's directory therefore drops its SDK on the next refresh.
        Collection<? extends Sdk> toRemove = ContainerUtil.filter(managedSdk, sdk -> {
            assert sdk != null;
            for (RubySdkInfo sdkInfo : sdkInfos) {
                if (equal(sdkInfo, sdk)) {
                    return false;
                }
            }
            myLog.debug("Should be removed: " + sdk);
            return true;
        });
        myLog.debug(toRemove.size() + " sdks should be removed");

        // Stale SDKs are removed before new ones are added.
        cleanUpSDKs(toRemove);
        for (RubySdkInfo sdkInfo : toCreate) {
            RubySdkType sdkType = sdkInfo.getSdkType();
            VirtualFile rubyExecutable = sdkInfo.getRubyExecutable();
            assert rubyExecutable != null;
            assert sdkType != null;
            myLog.debug("Creating new sdk: " + rubyExecutable);
            // The additional data comes from the same handler call that equalsInVersionsFramework
            // compares against, so the next refresh matches this SDK and does not create it again.
            sdkType.createAndAddLocalSdk(rubyExecutable,
                    getVersionManagerHandler().createAdditionalData(sdkInfo));
            runPostCreateSdkAction(sdkInfo);
        }

        cancelQueuedUpdates();
    }

    @Contract(pure = true)
    @NotNull
    @Override
    public abstract RubyVersionManagerHandlerBase getVersionManagerHandler();

    protected void runPostCreateSdkAction(@NotNull RubySdkInfo sdkInfo) {}

    private boolean canBeRegistered(
            @NotNull RubySdkInfo sdkInfo,
            @NotNull Collection<? extends Sdk> registeredSdks) {
        for (Sdk sdk : registeredSdks) {
            if (equal(sdkInfo, sdk)) {
                myLog.debug("Already exists: " + sdkInfo + " => " + sdk);
                return false;
            }
        }
        return true;
    }

    private boolean equal(@NotNull RubySdkInfo sdkInfo, @NotNull Sdk sdk) {
        // The SDK's home directory is compared with the Ruby executable, not with the interpreter
        // home, and the type is compared by identity.
        return sdk.getSdkType() == sdkInfo.getSdkType()
                && Comparing.equal(sdk.getHomeDirectory(), sdkInfo.getRubyExecutable())
                && equalsInVersionsFramework(sdkInfo, sdk)
                ;
    }

    protected boolean equalsInVersionsFramework(@NotNull RubySdkInfo info, @NotNull Sdk sdk) {
        RubyVersionManagerHandlerBase versionManagerHandler = getVersionManagerHandler();
        // Freshly built handler data is compared with the data stored on the SDK; subclasses may
        // override this to change what counts as the same SDK.
        return versionManagerHandler.createAdditionalData(info).equals(RubyVersionManagerSdkData.from(sdk));
    }

    private void cleanUpSDKs(@NotNull Collection<? extends Sdk> toRemove) {
        // An empty list returns before any write action is started.
        if (toRemove.isEmpty()) {
            return;
        }
        ProjectJdkTable jdkTable = ProjectJdkTable.getInstance();
        // Removal runs inside a write action, and the call waits for it to finish before SDK
        // creation begins.
        WriteAction.runAndWait(() -> toRemove.forEach(it -> {
            myLog.debug("Removing sdk: " + it.getName());
            jdkTable.removeJdk(it);
        }));
    }

    @NotNull
    private static List<? extends Sdk> getRegisteredRubySdks() {
        return ContainerUtil.filter(
                ProjectJdkTable.getInstance().getAllJdks(),
                RubySdkUtil::isRubySDK
        );
    }

    @Nullable
    @Override
    public String suggestSdkName(
            @NotNull String executablePath,
            @NotNull String sdkHomePath,
            @NotNull RubyVersionManagerSdkData versionManagerSdkAdditionalData) {
        RubyVersionManagerHandler versionManagerHandler = getVersionManagerHandler();
        // Data that belongs to another handler gets null, so this refresher names only its own
        // SDKs; otherwise the name has the form "<handler id>: <sdkHomePath>".
        if (versionManagerHandler != versionManagerSdkAdditionalData.getHandler()) {
            return null;
        }
        return versionManagerHandler.getId() + ": " + sdkHomePath;
    }

    protected boolean isEnabled() {
        // Always off on Windows; in a headless environment it is on only while the test flag is
        // set.
        return (!ApplicationManager.getApplication().isHeadlessEnvironment() || ourIsRefresherTest) && !SystemInfo.isWindows;
    }

    @Nullable
    protected Path getVersionManagerPath() {
        if (!isEnabled()) return null;
        // Candidates are tried in this order: the user-defined path, paths taken from existing
        // SDKs, the subclass's guesses, then the executable found on PATH. The first one that
        // exists after expanding "~" and resolving links wins, and discoverVersionManagerByOs is
        // the fallback.
        ArrayList<String> possiblePaths = new ArrayList<>();
        ContainerUtil.addIfNotNull(possiblePaths, getUserDefinedPath());
        possiblePaths.addAll(getVersionManagerPathsFromExistingSdks());
        possiblePaths.addAll(getPossibleVersionManagersPaths());
        ObjectUtils.doIfNotNull(PathEnvironmentVariableUtil.findInPath(getVersionManagerHandler().getVersionManagerExecutableName()),
                file -> possiblePaths.add(file.getPath())
        );
        return possiblePaths
                .stream()
                .map(it -> getRealPathSafe(Paths.get(FileUtil.expandUserHome(it))))
                .filter(Objects::nonNull)
                .findFirst()
                .orElseGet(this::discoverVersionManagerByOs)
                ;
    }

    @Contract("null->null")
    @Nullable
    protected final Path getRealPathSafe(@Nullable Path originalPath) {
        // Returns null for a null or missing path and for a path that cannot be resolved, logging
        // a warning in that case; otherwise it returns the path with links resolved.
        if (originalPath == null || !originalPath.toFile().exists()) {
            return null;
        }

        try {
            Path realPath = originalPath.toRealPath();
            if (!realPath.equals(originalPath)) {
                myLog.debug("Got real path: " + originalPath + " -> " + realPath);
            }
            // Existence is checked again on the resolved path, so null comes back if the target is
            // missing.
            return realPath.toFile().exists() ? realPath : null;
        } catch (IOException e) {
            myLog.warn(e.getMessage() + " while resolving " + originalPath);
            return null;
        }
    }

    @Nullable
    private Path discoverVersionManagerByOs() {
        String executableName = getVersionManagerHandler().getVersionManagerExecutableName();
        myLog.debug("Attempting to discover " + executableName + " in PATH");
        File targetFile = PathEnvironmentVariableUtil.findInPath(executableName);
        if (targetFile == null) {
            myLog.debug("Not found");
            return null;
        }
        myLog.debug("Found " + targetFile);
        return getRealPathSafe(targetFile.toPath());

    }

    @NotNull
    protected abstract List<String> getPossibleVersionManagersPaths();

    @NotNull
    protected final List<VirtualFile> getInstallationsRoots() {
        // Path names have "~" expanded and are looked up without a refresh; missing entries and
        // non-directories are dropped, and duplicates are removed while keeping the first
        // occurrence.
        return getInstallationsRootsPathNames()
                .stream()
                .map(it -> VfsUtil.findFileByIoFile(new File(FileUtil.expandUserHome(it)), false))
                .filter(it -> it != null && it.exists() && it.isDirectory())
                .distinct()
                .collect(Collectors.toList());
    }

    @NotNull
    protected List<String> getInstallationsRootsPathNames() {
        return Collections.emptyList();
    }

    public static void doWithSdkRefreshersEnabled(@NotNull Runnable runnable) {
        ourIsRefresherTest = true;
        // The finally block clears the flag even when the runnable throws.
        try {
            runnable.run();
        }
        finally {
            ourIsRefresherTest = false;
        }
    }

    /**
     * One instance is registered per watched root; it receives events for every file in the local
     * file system, so it checks the parent itself.
     */
    private class SdkRootsListener implements VirtualFileListener {
        @NotNull
        private final VirtualFile myRoot;

        SdkRootsListener(@NotNull VirtualFile root) {
            myRoot = root;
        }

        @Override
        public void fileCreated(@NotNull VirtualFileEvent event) {
            refresh(event);
        }

        private void refresh(VirtualFileEvent event) {
            VirtualFile eventFile = event.getFile();
            // Only a direct child of this root counts, for example a version directory added or
            // deleted; changes deeper inside an interpreter are ignored.
            if (myRoot.equals(eventFile.getParent())) {
                refreshAsynchronously();
            }
        }

        @Override
        public void fileDeleted(@NotNull VirtualFileEvent event) {
            refresh(event);
        }
    }
}
