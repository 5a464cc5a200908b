/*
 * Converts source positions for a debugger whose files live under different paths, using a
 * PathMappingSettings table of local and remote prefixes. Outgoing positions map local paths to
 * remote ones with one-based lines. Incoming positions map back and shift lines to zero-based.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;

/**
 * Will convert file path as using forward slashes as separators
 */
public class RemotePositionConverter implements SourcePositionConverter {

    /**
     * Every conversion in either direction goes through this table.
     */
    private final PathMappingSettings myMappingSettings;

    public RemotePositionConverter(final String localRoot, final String remoteRoot, @Nullable final PathMappingSettings gemsMappings) {
        myMappingSettings = new PathMappingSettings();
        // Example: local root "C:\proj" is stored as "C:/proj"; with remote root "/app", the file
        // "C:/proj/lib/a.rb" maps to "/app/lib/a.rb". Gem mappings are added after this root
        // entry.
        myMappingSettings.addMapping(FileUtil.toSystemIndependentName(localRoot), FileUtil.toSystemIndependentName(remoteRoot));
        if (gemsMappings != null) {
            myMappingSettings.addAll(gemsMappings);
        }
    }

    public RemotePositionConverter(@NotNull final PathMappingSettings mappingSettings) {
        myMappingSettings = new PathMappingSettings(mappingSettings.getPathMappings());
    }

    @Override
    @NotNull
    public RubyPosition createRemotePosition(@NotNull final XSourcePosition xSourcePosition) {
        final VirtualFile file = xSourcePosition.getFile();
        RubySuspensionLocation location = null;
        if (xSourcePosition instanceof RubySourcePosition) {
            location = ((RubySourcePosition) xSourcePosition).getLocation();
        }
        return new RubyPosition(getRemotePath(file), xSourcePosition.getLine() + 1, location);
    }

    @Override
    @NotNull
    public String getRemotePath(@NotNull final VirtualFile file) {
        String remotePath = myMappingSettings.convertToRemote(file.getPath());
        if (file.isDirectory() && !remotePath.endsWith("/")) {
            // directories end with a separator
            remotePath += "/";
        }
        return remotePath;
    }

    @Override
    public XSourcePosition createLocalPosition(@NotNull final RubyPosition rubyPosition) {
        // Unlike the local converter, there is no map or index fallback: the path is mapped once
        // and a plain XDebuggerUtil position is returned, without suspension location data.
        final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myMappingSettings.convertToLocal(rubyPosition.getPath()));
        return XDebuggerUtil.getInstance().createPosition(file, rubyPosition.getLine() - 1);
    }
}
