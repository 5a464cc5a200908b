/*
 * Helpers for finding and launching a Rack application: recognising config.ru files, listing the
 * server choices in RackServers, and locating a module's config.ru and rackup script.
 * findRackConfig and findRackupExecutablePath return null instead of failing when the module lacks
 * Ruby support, has no reachable root, or lacks the rack gem, so callers must check the result.
 * The constants give the default port, the platform-dependent default host and the RACK_ENV
 * variable name that the run configuration and command line code read.
 */
package org.jetbrains.plugins.ruby.rack;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RackUtil {
    public static final String RACK_CONFIG = "config.ru";
    public static final String RACK_GEM_NAME = "rack";
    private static final String RACK_GEM_EXECUTABLE = "rackup";
    public static final int PORT = 9292;
    public static final @NonNls String WIN_LOCALHOST = "127.0.0.1";
    public static final @NonNls String NOT_WIN_LOCALHOST = "0.0.0.0";
    public static final String LOCALHOST = SystemInfo.isWindows ? WIN_LOCALHOST : NOT_WIN_LOCALHOST;
    public static final String RACK_ENV = "RACK_ENV";

    /**
     * Stricter than the VirtualFile overload: the file must be a Ruby PSI file and the name must
     * match case-sensitively.
     */
    public static boolean isRackConfig(PsiFile file) {
        return file instanceof RFile
                && RACK_CONFIG.equals(file.getName());
    }

    /**
     * Name match ignores case, so "Config.RU" is accepted here but not by the PsiFile overload.
     */
    public static boolean isRackConfig(@NotNull VirtualFile file) {
        return RACK_CONFIG.equalsIgnoreCase(file.getName());
    }

    /**
     * Display names in enum declaration order, so the list starts with "default", then "WEBrick",
     * "Mongrel", "Thin", "Torquebox".
     */
    public static String[] getSupportedServers() {
        final RackServers[] servers = RackServers.values();
        final List<String> presentableNames = new ArrayList<>();
        for(RackServers server : servers) {
            presentableNames.add(server.getServerName());
        }
        return ArrayUtilRt.toStringArray(presentableNames);
    }

    public enum RackServers {
        DEFAULT("default"),
        WEBRICK("WEBrick"),
        MONGREL("Mongrel"),
        THIN("Thin"),
        TORQUEBOX("Torquebox");

        @NonNls private final String myServerName;

        RackServers(String name) {
            myServerName = name;
        }

        public String getServerName() {
            return myServerName;
        }

        /**
         * Lower-cased display name passed to rackup after -s, e.g. WEBRICK gives "webrick" and
         * TORQUEBOX gives "torquebox".
         */
        public String getCommandOption() {
            return StringUtil.toLowerCase(myServerName);
        }
    }

    /**
     * Finds config.ru file for given module
     * @param module Module to find config.ru
     * @return config.ru file or null if not found
     */
    @Nullable
    public static VirtualFile findRackConfig(@NotNull Module module) {
        if (!RModuleUtil.getInstance().hasRubySupport(module)) {
            return null;
        }

        // The module file's grandparent directory is taken as the root, e.g. a module file
        // /work/app/.idea/app.iml gives /work/app, and config.ru is looked up directly inside it.
        VirtualFile m_file = module.getModuleFile();
        if (m_file != null) {
            VirtualFile root = m_file.getParent().getParent();
            return root.findFileByRelativePath(RACK_CONFIG);
        } else {
            // Without a module file, the project base directory is searched instead; a null base
            // directory falls through to null.
            VirtualFile root = module.getProject().getBaseDir();
            if(root != null) {
                return root.findFileByRelativePath(RACK_CONFIG);
            }
        }
        return null;
    }

    /**
     * Finds path to rackup (rack main utility) for given module
     * @param module target module
     * @param sdk ruby sdk
     * @return path string to rackup executable or null if not found
     */
    @Nullable
    public static String findRackupExecutablePath(@NotNull Module module, @NotNull Sdk sdk) {
        // The rackup path is only resolved when the module has the rack gem; without it the result
        // is null even if an SDK is given.
        GemInfo rack = GemManager.findGem(module, RACK_GEM_NAME);

        if(rack != null) {
            return RubyGemExecutionContext.getScriptPath(sdk, module, RACK_GEM_NAME, RACK_GEM_EXECUTABLE);
        }
        return null;
    }
}
