/*
 * Tells the shared SDK refresher where to find asdf and its Ruby installations. It looks for the
 * executable only at the default location under the user's home. The installation roots are then
 * derived from wherever that executable was found.
 */
package org.jetbrains.plugins.ruby.version.management.asdf;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.util.io.FileUtil;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.SdkRefresherBase;

@VisibleForTesting()
public class AsdfSdkRefresher extends SdkRefresherBase {
    @NotNull
    @Override
    public AsdfVersionManagerHandler getVersionManagerHandler() {
        return AsdfVersionManagerHandler.getInstance();
    }

    @NotNull
    @Override
    protected List<String> getPossibleVersionManagersPaths() {
        // Expands the leading "~" of "~/.asdf/bin/asdf" into the user's home directory.
        return Collections.singletonList(FileUtil.expandUserHome(AsdfVersionManagerHandler.DEFAULT_BIN_PATH));
    }

    @NotNull
    @Override
    protected List<String> getInstallationsRootsPathNames() {
        final Path versionManagerPath = getVersionManagerPath();
        // An empty list is returned when no executable was found. Otherwise the first root goes
        // two levels up from the executable, so "/home/u/.asdf/bin/asdf" gives
        // "/home/u/.asdf/bin/asdf/../../installs/ruby". The second root joins the default home
        // with "installs/ruby".
        return versionManagerPath == null ? Collections.emptyList() : Arrays.asList(versionManagerPath.resolve("../..").resolve(AsdfVersionManagerHandler.INSTALLATIONS_RELATIVE_PATH).toString(),
                FileUtil.join(AsdfVersionManagerHandler.DEFAULT_HOME_PATH, AsdfVersionManagerHandler.INSTALLATIONS_RELATIVE_PATH));
    }
}
