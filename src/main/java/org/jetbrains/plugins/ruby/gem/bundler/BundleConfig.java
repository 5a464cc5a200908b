/*
 * Represents one Bundler config file together with the directory that its relative path settings
 * resolve against. The key-value pairs are not held here: each read goes through
 * BundleConfigDataService, which parses and caches the file, so an instance sees later edits. The
 * static factories build either the config under a module root's .bundle folder or the home one
 * paired with the module's first content root, returning null unless the file is valid and passes
 * isConfig.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class BundleConfig {
    public static final String CONFIG_FILE_NAME = "config";
    private static final String BUNDLE_CONFIG_RELATIVE_PATH = FileUtil.join(".bundle", CONFIG_FILE_NAME);
    private static final String BUNDLE_ENV_PREFIX = "BUNDLE_";
    static final String PATH_TO_USER_BUNDLE_FOLDER = FileUtil.join(SystemProperties.getUserHome(), ".bundle");
    static final String PATH_TO_USER_BUNDLE_CONFIG =
            FileUtil.join(PATH_TO_USER_BUNDLE_FOLDER, CONFIG_FILE_NAME);
    private static final String LOCAL_GEM_PREFIX_CANONICAL = "local.";
    private static final String LOCAL_GEM_PREFIX_ENV = buildEnvKey(LOCAL_GEM_PREFIX_CANONICAL);

    @NotNull
    private final VirtualFile myConfigFile;
    @NotNull
    private final VirtualFile myRoot;

    private BundleConfig(@NotNull VirtualFile configFile, @NotNull VirtualFile root) {
        myConfigFile = configFile;
        myRoot = root;
    }

    @NotNull
    public VirtualFile getConfigFile() {
        return myConfigFile;
    }

    @NotNull
    public VirtualFile getRoot() {
        return myRoot;
    }

    /**
     * Delegates to the shared cache on every call, so the map reflects the latest parse; it is
     * empty when the file could not be read.
     */
    @NotNull
    public Map<String, String> getValues() {
        return BundleConfigDataService.getInstance().getValues(myConfigFile);
    }

    @Contract("null->null")
    @Nullable
    public String getValue(@Nullable String key) {
        return getValues().get(key);
    }

    @NotNull
    public Map<String, String> getLocalGemsPathNamesMap() {
        // The result map is allocated only once a matching key appears, so a config without local
        // overrides returns the shared empty map.
        final Ref<Map<String, String>> resultRef = Ref.create();
        getValues().forEach((key, val) -> {
            if (!StringUtil.startsWith(key, LOCAL_GEM_PREFIX_ENV)) {
                return;
            }
            if (resultRef.isNull()) {
                resultRef.set(new HashMap<>());
            }
            // For example, BUNDLE_LOCAL__RACK with value /src/rack becomes rack -> /src/rack: the
            // env prefix is trimmed and the rest lowercased.
            resultRef.get().put(StringUtil.toLowerCase(StringUtil.trimStart(key, LOCAL_GEM_PREFIX_ENV)), val);
        });
        return resultRef.isNull() ? Collections.emptyMap() : resultRef.get();
    }

    @Contract("null->null")
    @Nullable
    public String getPathValue(@Nullable String key) {
        // A value such as ~/gems comes back with the leading ~ replaced by the user home; null
        // stays null.
        return ObjectUtils.doIfNotNull(getValue(key), FileUtil::expandUserHome);
    }

    @Contract("null->null")
    @Nullable
    public VirtualFile getPathValueVirtualFile(@Nullable String key) {
        return ReadAction.compute(() -> {
            // Runs in a read action since it inspects VFS state; a root that is no longer valid or
            // is not a directory yields null.
            if (!myRoot.isValid() || !myRoot.isDirectory() || key == null) {
                return null;
            }
            final String pathName = getPathValue(key);
            if (StringUtil.isEmpty(pathName)) {
                return null;
            }
            // Absolute paths are looked up without a file system refresh; relative ones resolve
            // against the root, e.g. vendor/bundle under the project root.
            return FileUtil.isAbsolute(pathName)
                   ? VfsUtil.findFileByIoFile(new File(pathName), false)
                   : myRoot.findFileByRelativePath(pathName);
        });
    }

    @Nullable
    public VirtualFile getBundlePathVirtualFile() {
        return getPathValueVirtualFile("BUNDLE_PATH");
    }

    @Nullable
    public List<String> getBundleWithout() {
        // A value of development:test gives [development, test]; the list is a fixed-size view
        // over the split array.
        return ObjectUtils.doIfNotNull(getValue("BUNDLE_WITHOUT"),
                                       it -> Arrays.asList(it.split(":")));
    }

    @Nullable
    public VirtualFile getBundleGemfileVirtualFile() {
        return getPathValueVirtualFile("BUNDLE_GEMFILE");
    }

    /**
     * Converts a canonical key like "local." to its environment form, e.g. "BUNDLE_LOCAL__".
     */
    @NotNull
    private static String buildEnvKey(@NotNull String canonicalKey) {
        return BUNDLE_ENV_PREFIX + StringUtil.replace(canonicalKey, ".", "__").toUpperCase(Locale.getDefault());
    }

    @Contract("null, _ -> null; _, null -> null")
    @Nullable
    private static BundleConfig create(@Nullable VirtualFile configFile, @Nullable VirtualFile configRoot) {
        return ReadAction.compute(() -> {
            if (configFile == null ||
                    configRoot == null ||
                    !configRoot.isValid() ||
                    !configFile.isValid() ||
                    !isConfig(configFile)) {
                return null;
            }
            return new BundleConfig(configFile, configRoot);
        });
    }

    @Contract("null -> null")
    @Nullable
    static BundleConfig createConfig(@Nullable Module module) {
        if (module == null) {
            return null;
        }
        // looks for a "config" file in the .bundle subdirectory of the module root
        final Ref<BundleConfig> configRef = Ref.create();
        // The processor keeps the config built from the file it receives and returns false; if it
        // is never invoked, the ref stays null and so does the result.
        RModuleUtil.processFilesInModuleRoot(module, false, false, (file, root) -> {
            configRef.set(BundleConfig.create(file, root));
            return false;
        }, BUNDLE_CONFIG_RELATIVE_PATH);
        return configRef.get();
    }

    @Contract("null -> null")
    @Nullable
    static BundleConfig createUserConfig(@Nullable Module module) {
        if (module == null) {
            return null;
        }
        final VirtualFile[] roots = RModuleUtil.getContentRoots(module);
        // Only the first content root serves as the resolution root; a module with no content
        // roots gets no user config.
        return roots.length == 0 ? null : createUserConfig(roots[0]);
    }

    /**
     * @return user config
     */
    @Nullable
    private static BundleConfig createUserConfig(@NotNull VirtualFile configRoot) {
        // The home config is looked up without a refresh; if it is absent the lookup gives null,
        // so create returns null.
        return create(VfsUtil.findFileByIoFile(new File(PATH_TO_USER_BUNDLE_CONFIG), false), configRoot);
    }

    /**
     * True only for a non-directory named config whose parent passes BundlerUtil.isBundlerDir;
     * null gives false.
     */
    public static boolean isConfig(@Nullable VirtualFile file) {
        return file != null && !file.isDirectory() &&
                CONFIG_FILE_NAME.equals(file.getName()) &&
                BundlerUtil.isBundlerDir(file.getParent());
    }
}
