/*
 * Adapts the generic Ruby version manager handler to asdf. Every asdf path is derived from one of
 * two anchors: the executable path, whose grandparent is the asdf home, or an interpreter path,
 * whose fifth ancestor is that home. Installed Rubies are found by running "ls" on the installs
 * directory and splitting its output into names. A command runs under a chosen Ruby by first
 * sourcing asdf.sh, then running "asdf local ruby" with the distribution id, then the original
 * commands. No legacy SDK data is recognized.
 */
package org.jetbrains.plugins.ruby.version.management.asdf;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandlerBase;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;

@SuppressWarnings("UnstableApiUsage")
public class AsdfVersionManagerHandler extends RubyVersionManagerHandlerBase<AsdfSdkData> implements ShimsBasedVersionManagerHandler {
    static final String DEFAULT_HOME_PATH = "~/.asdf";
    static final String INSTALLATIONS_RELATIVE_PATH = "installs/ruby";
    private static final String BINARY_RELATIVE_PATH = "bin/asdf";
    private static final String SHIMS_RELATIVE_PATH = "shims";

    /**
     * Resolves to "~/.asdf/bin/asdf" with forward slashes; the tilde is left unexpanded here.
     */
    static final String DEFAULT_BIN_PATH = joinPaths(DEFAULT_HOME_PATH, BINARY_RELATIVE_PATH);

    @NotNull
    private static String joinPaths(@NotNull String... chunks) {
        // Joins the chunks with the platform separator, then turns any backslashes into forward
        // slashes.
        return FileUtil.toSystemIndependentName(FileUtil.join(chunks));
    }

    @NotNull
    @Override
    public AsdfSdkData createAdditionalData() {
        return new AsdfSdkData(this);
    }

    @NotNull
    @Override
    public String getVersionManagerExecutableName() {
        return "asdf";
    }

    @NotNull
    @Override
    protected List<String> getAvailableDistributionsCommands(@NotNull RubyRunner runner, @NotNull String versionManagerPath) {
        // For "/home/u/.asdf/bin/asdf" the home is "/home/u/.asdf", so the listed directory is
        // "/home/u/.asdf/installs/ruby".
        final Path asdfRubiesPath = computeAsdfHomePath(versionManagerPath).resolve(INSTALLATIONS_RELATIVE_PATH);
        // Each entry in the installs directory is one installed Ruby version, named by its
        // directory.
        return Arrays.asList("ls", FileUtil.toSystemIndependentName(asdfRubiesPath.toString()));
    }

    @NotNull
    @Override
    protected List<String> processAvailableDistributionsOutput(@NotNull final List<String> rawOutput) {
        // ls may print several names on one line, so each line is split on whitespace. For example
        // "2.5.1  2.6.0" yields "2.5.1" and "2.6.0". Empty tokens, such as one produced by leading
        // spaces, are dropped.
        return rawOutput.stream().flatMap(line -> Stream.of(line.split("\\s+"))).map(line -> StringUtil.trim(line)).filter(StringUtil::isNotEmpty).collect(Collectors.toList());
    }

    @NotNull
    @Override
    public Path computeShimsPath(@NotNull final Sdk sdk) {
        // The asdf home is recovered from the SDK's interpreter path, and its "shims" subdirectory
        // is returned.
        return computeHomeByInterpreterPath(RubySdkAdditionalData.notNullFrom(sdk).getInterpreterPath(sdk)).resolve(SHIMS_RELATIVE_PATH);
    }

    @NotNull
    @Override
    protected List<String> patchCommands(@NotNull RubyRunner rubyRunner,
                                         @NotNull String versionManagerPath,
                                         @NotNull final String distributionId,
                                         @NotNull final List<String> commandsToPatch,
                                         @NotNull final Map<String, String> env) {
        // The three command lists are passed in order: source the asdf.sh script with ".", select
        // the distribution for the current directory with "asdf local", then run the caller's
        // commands.
        return rubyRunner.getCommandsSequence(Arrays.asList(".", FileUtil.toSystemIndependentName(computeAsdfSourceScriptPath(versionManagerPath).toString())),
                Arrays.asList("asdf", "local", "ruby", distributionId),
                commandsToPatch);
    }

    @Nullable
    @Override
    protected RubyVersionManagerSdkData doLoadLegacy(@NotNull final Element rootElement, @NotNull final String interpreterPath) {
        // asdf SDKs have no legacy serialized form, so nothing is loaded from the element.
        return null;
    }

    @Contract(pure = true)
    @NotNull
    public static AsdfVersionManagerHandler getInstance() {
        // Throws NullPointerException if no registered handler is an AsdfVersionManagerHandler.
        return Objects.requireNonNull((AsdfVersionManagerHandler) RubyVersionManagerHandler.findHandler(it -> it instanceof AsdfVersionManagerHandler));
    }

    @Contract(pure = true)
    @NotNull
    private static Path computeAsdfHomePath(@NotNull String versionManagerPath) {
        final Path asdfPath = Paths.get(versionManagerPath);
        // The executable sits at "<home>/bin/asdf", so its grandparent is the home. The message is
        // raised when that grandparent is missing.
        return Objects.requireNonNull(asdfPath.getParent().getParent(), () -> versionManagerPath + " is not valid path to asdf script");
    }

    @Contract(pure = true)
    @NotNull
    private static Path computeAsdfSourceScriptPath(@NotNull String versionManagerPath) {
        return computeAsdfHomePath(versionManagerPath).resolve("asdf.sh");
    }

    @Contract(pure = true)
    @NotNull
    private static Path computeHomeByInterpreterPath(@NotNull String interpreterPath) {
        //e.g: /home/user/.asdf/installs/ruby/2.5.1/bin/ruby
        Path run = Paths.get(interpreterPath);
        // Five parents are walked: "/home/user/.asdf/installs/ruby/2.5.1/bin/ruby" goes to bin,
        // 2.5.1, ruby, installs, then "/home/user/.asdf".
        for (int i = 0; i < 5; i++) {
            run = run.getParent();
            // Paths with fewer than five ancestors cannot sit inside an asdf home, so they are
            // rejected.
            if (run == null) {
                throw new NullPointerException("Interpreter path supposed to be valid, e.g: /home/user/.asdf/installs/ruby/2.5.1/bin/ruby");
            }
        }
        return run;
    }
}
