/*
 * Finds executables on disk and builds PATH-style environment values. Executables are sought in
 * three places: under top-level directories whose names start with "ruby" on each file-system
 * root, inside a modal cancellable task; in each entry of the IDE's own PATH value; and in the
 * first PATH= line of ~/.profile. The last two share findExecutablesForNameInPathEnvValue. The
 * path helpers join values in one of two ways: with the local separator and a conversion of the
 * result to local slashes, or with a separator from a RubySdkSystemAccessor and no slash
 * conversion. The PATH variable name is resolved once, when the class loads.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

public class OSUtil {

    /**
     * Computed once during class initialisation, so later changes to the environment map do not
     * affect it.
     */
    @NonNls private static final String PATH_NAME = getPathVariableName();
    private static final Logger LOG = Logger.getInstance(OSUtil.class);
    /**
     * MULTILINE makes ^ and $ match at each line. Only lines that begin with PATH, after optional
     * whitespace, match, so a line such as "export PATH=..." is not picked up.
     */
    private static final Pattern MAC_OS_PATH_IN_PROFILE =
            Pattern.compile("^\\s*PATH\\s*=(.*)$", Pattern.MULTILINE);
    @NonNls private static final String UNIX_PATH_NAME = "PATH";
    @NonNls private static final String WINDOWS_DEFAULT_PATH_NAME = "Path";

    private OSUtil() {
    }

    @NotNull
    public static Collection<String> findExecutableOnWindowsRootAndProgramFiles(@NotNull final String name) {
        final List<String> paths = new ArrayList<String>();

        // The task is cancellable, so checkCanceled can end the scan. The paths list is filled by
        // the task body, and returning it right after queue() relies on the modal task having run
        // by then.
        new Task.Modal(null, RBundle.message("sdk.searching.for", name), true) {
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                // Only the direct children of each root are examined, not deeper levels.
                for (File root : File.listRoots()) {
                    if (root.isDirectory()) {
                        final File[] files = root.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                indicator.checkCanceled();
                                // Matching is case-insensitive. For example, with name "ruby.exe",
                                // a root folder named Ruby193 leads to a check for
                                // Ruby193/bin/ruby.exe, built with the platform separator.
                                if (file.isDirectory() && file.getName().toLowerCase(Locale.getDefault()).startsWith("ruby")) {
                                    final File rubyExe = new File(FileUtil.join(file.getPath(), "bin", name));
                                    if (rubyExe.exists()) {
                                        paths.add(rubyExe.getPath());
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }.queue();

        return paths;
    }

    @NotNull
    private static String getPathVariableName() {
        if (SystemInfo.isWindows) {
            String defaultPathName = WINDOWS_DEFAULT_PATH_NAME;
            for (String key : EnvironmentUtil.getEnvironmentMap().keySet()) {
                if (WINDOWS_DEFAULT_PATH_NAME.equalsIgnoreCase(key)) {
                    return key;
                }
            }
            // Used when no key matches "Path" in any letter case.
            return defaultPathName;
        }
        return UNIX_PATH_NAME;
    }

    @NotNull
    public static String getPathEnvVariableName(@NotNull RubySdkSystemAccessor systemAccessor) {
        if (systemAccessor.isWindows()) {
            return WINDOWS_DEFAULT_PATH_NAME;
        } else {
            return UNIX_PATH_NAME;
        }
    }

    @Nullable
    public static String getPathEnvVariableName() {
        if (SystemInfo.isWindows) {
            return PATH_NAME;
        } else if (SystemInfo.isUnix) {
            return PATH_NAME;
        }
        // Reached only when the platform is neither Windows nor Unix; the error is logged and
        // callers get null.
        LOG.error(RBundle.message("os.not.supported"));
        return null;
    }

    public static String appendToPATHenvVariable(@Nullable String pathVal, @NotNull String additionalPath) {
        String pathValue;
        // A null or empty current value yields the new entry alone, with no leading separator.
        if (StringUtil.isEmpty(pathVal)) {
            pathValue = additionalPath;
        } else {
            pathValue = pathVal + File.pathSeparatorChar + additionalPath;
        }
        // Converts slashes across the whole joined value, including the existing entries. On Unix,
        // "/usr/bin" plus "/opt/ruby/bin" gives "/usr/bin:/opt/ruby/bin".
        return FileUtil.toSystemDependentName(pathValue);
    }

    public static String prependToPathEnvVariable(@Nullable String pathVal, @NotNull String additionalPath) {
        String pathValue;
        if (StringUtil.isEmpty(pathVal)) {
            pathValue = additionalPath;
        } else {
            pathValue = additionalPath + File.pathSeparatorChar + pathVal;
        }
        return FileUtil.toSystemDependentName(pathValue);
    }

    /**
     * Unlike the two-argument form, this uses the accessor's separator and leaves slashes
     * untouched, so the value is shaped for the accessor's system rather than the local one.
     */
    public static String prependToPathEnvVariable(@Nullable String pathVal,
                                                     @NotNull String additionalPath,
                                                     @NotNull RubySdkSystemAccessor systemAccessor) {
        String pathValue;
        if (StringUtil.isEmpty(pathVal)) {
            pathValue = additionalPath;
        } else {
            pathValue = additionalPath + systemAccessor.getPathSeparator() + pathVal;
        }
        return pathValue;
    }

    public static String getIdeaSystemPath() {
        // notNullize turns the null name from an unsupported OS into an empty string before the
        // lookup.
        return EnvironmentUtil.getValue(StringUtil.notNullize(getPathEnvVariableName()));
    }

    @NotNull
    public static List<String> findExecutableInMacOSProfile(@NotNull String exeName) {
        File profile = getMacOsProfile();
        if (profile == null) {
            return Collections.emptyList();
        }

        String fileText;
        try {
            fileText = FileUtil.loadFile(profile);
        } catch (IOException e) {
            return Collections.emptyList();
        }

        // Only the first matching PATH line is used, and its value is taken literally. A value
        // like "/opt/local/bin:$PATH" keeps "$PATH" as a path entry. A null result from the
        // extraction gives an empty list.
        String additionalPath = extractAdditionalPathFromProfileText(fileText);
        return findExecutablesForNameInPathEnvValue(exeName, additionalPath);
    }

    @Nullable
    protected static String extractAdditionalPathFromProfileText(final String fileText) {
        Matcher matcher = MAC_OS_PATH_IN_PROFILE.matcher(fileText);
        if (matcher.find()) {
            // For the line "  PATH=/opt/local/bin:$PATH ", group 1 is "/opt/local/bin:$PATH " and
            // the trim removes the trailing space.
            String path = matcher.group(1);
            return path.trim();
        }
        return null;
    }

    @Nullable
    private static File getMacOsProfile() {
        String userHomePath = SystemProperties.getUserHome();
        if (StringUtil.isEmpty(userHomePath)) {
            return null;
        }
        // The path is built with "/" and then converted to the local separator.
        String profilePath = FileUtil.toSystemDependentName(userHomePath + "/.profile");
        File profile = new File(profilePath);
        try {
            if (!profile.exists() || !profile.isFile()) {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }
        return profile;
    }

    @NotNull
    public static List<String> findExecutablesByName(@NotNull String exeName) {
        String ideaPathEnvVariableValue = getIdeaSystemPath();
        return findExecutablesForNameInPathEnvValue(exeName, ideaPathEnvVariableValue);
    }

    @NotNull
    private static List<String> findExecutablesForNameInPathEnvValue(@NotNull String exeName, @Nullable String pathEnvVariableValue) {
        List<String> executables = new ArrayList<String>();

        if (pathEnvVariableValue != null) {
            // The value is split on the local separator, and StringTokenizer skips empty entries.
            // Results keep PATH order, and a directory listed twice produces a duplicate result.
            for (StringTokenizer st = new StringTokenizer(pathEnvVariableValue, File.pathSeparator); st.hasMoreTokens(); ) {
                String pathItem = VirtualFileUtil.convertToVFSPathAndNormalizeSlashes(st.nextToken());
                String executablePath = pathItem + '/' + exeName;
                String systemDependentExecutablePath = FileUtil.toSystemDependentName(executablePath);
                File possibleExecutable = new File(systemDependentExecutablePath);
                try {
                    // Only existence and being a regular file are checked, not whether the file
                    // can be executed. An entry that throws SecurityException is skipped.
                    if (possibleExecutable.exists() && possibleExecutable.isFile()) {
                        executables.add(systemDependentExecutablePath);
                    }
                } catch (SecurityException e) {
                    continue;
                }
            }
        }
        return executables;
    }

    public static String prependToRUBYLIBEnvVariable(@NotNull RubySdkSystemAccessor systemAccessor, @Nullable String rubyLibVal,
                                                     @NotNull String additionalPath) {
        String pathValue;
        if (StringUtil.isEmpty(rubyLibVal)) {
            // Only the added path is converted to forward slashes; the existing value is kept as
            // it is. For example, "C:\lib" prepended to "a" with separator ";" gives "C:/lib;a".
            pathValue = FileUtil.toSystemIndependentName(additionalPath);
        } else {
            pathValue = FileUtil.toSystemIndependentName(additionalPath) + systemAccessor.getPathSeparator() + rubyLibVal;
        }
        return pathValue;
    }

    /**
     * Mutates env in place. A missing or empty current value is replaced by value alone.
     * Otherwise, "a" plus "b" with separator ":" becomes "a:b".
     */
    public static void appendToEnvVariable(@NotNull String envVariableName, @NotNull String value,
                                                        @NotNull Map<String, String> env, @NotNull String separator) {
        String currentValue = env.get(envVariableName);
        String newValue;
        if (StringUtil.isEmpty(currentValue)) {
            newValue = value;
        } else {
            newValue = currentValue + separator + value;
        }

        env.put(envVariableName, newValue);
    }
}
