/*
 * Converts between IDE source positions and the paths and one-based lines the Ruby debugger uses
 * when the debugged program runs on the same machine. Outgoing conversions build the debugger
 * path, canonical if enabled and in decomposed Unicode on macOS. Each one records that path
 * against the IDE path in a map. Incoming conversions look the path up in that map first and fall
 * back to a filename-index search whose hit is also recorded. Because both directions share the
 * map, paths sent earlier resolve back without an index query.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.google.common.collect.Maps;
import com.intellij.execution.Platform;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

import java.io.File;
import java.text.Normalizer;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;

public class LocalPositionConverter implements SourcePositionConverter {

    private static final Logger LOG = Logger.getInstance(LocalPositionConverter.class);

    @NotNull
    private final Project myProject;
    private final boolean myUseCanonicalPaths;

    /**
     * Keys are paths as given to the debugger and values are the VirtualFile paths they came from.
     * Entries are added on outgoing conversions and on successful index lookups, and this class
     * never removes them.
     */
    private final Map<String, String> myCanonicalPath2Path = Maps.newHashMap();

    public LocalPositionConverter(@NotNull final Project project, final boolean useCanonicalPaths) {
        myProject = project;
        myUseCanonicalPaths = useCanonicalPaths;
    }

    @Override
    @NotNull
    public RubyPosition createRemotePosition(@NotNull final XSourcePosition xSourcePosition) {
        // Recording the pair lets findPathByRubyPosition map the debugger's path straight back,
        // even when it is a canonical path that differs from the IDE path.
        final String path = getRemotePath(xSourcePosition.getFile());
        myCanonicalPath2Path.put(path, xSourcePosition.getFile().getPath());
        RubySuspensionLocation location = null;
        if (xSourcePosition instanceof RubySourcePosition) {
            location = ((RubySourcePosition) xSourcePosition).getLocation();
        }
        return new RubyPosition(path, xSourcePosition.getLine() + 1, location);
    }

    @Override
    @NotNull
    public String getRemotePath(@NotNull final VirtualFile file) {
        String path = null;
        // With canonical paths off, or when the file has no canonical path (null), the plain
        // VirtualFile path is used instead.
        if (myUseCanonicalPaths) {
            path = file.getCanonicalPath();
        }
        if (path == null) {
            path = file.getPath();
        }
        // directories end with a separator
        if (file.isDirectory() && !(path.charAt(path.length() - 1) == Platform.current().fileSeparator)) {
            path += Platform.current().fileSeparator;
        }
        if (SystemInfo.isMac) {
            // use the decomposed Unicode form of the path on macOS
            return Normalizer.normalize(path, Normalizer.Form.NFD);
        } else {
            return path;
        }
    }

    @Override
    public XSourcePosition createLocalPosition(@NotNull final RubyPosition rubyPosition) {
        final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(findPathByRubyPosition(rubyPosition.getPath()));
        return ReadAction.compute(() -> RubySourcePosition.createPosition(
                XDebuggerUtil.getInstance().createPosition(file, rubyPosition.getLine() - 1),
                rubyPosition.getLocation(), myProject));
    }


    @NotNull
    private String findPathByRubyPosition(@NotNull final String rubyPath) {
        if (myCanonicalPath2Path.containsKey(rubyPath)) {
            // cached from an earlier conversion
            return myCanonicalPath2Path.get(rubyPath);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Looking for \"" + rubyPath + "\" in filename index by name");
            }

            // Only the file name is searched, e.g. "user.rb" for "/srv/app/models/user.rb", within
            // all scope, which includes libraries. Each hit is then compared by canonical path, so
            // a file reached through a different IDE path is still found.
            final Collection<VirtualFile> files =
                    ReadAction.compute(
                            () -> FilenameIndex.getVirtualFilesByName(
                                    myProject, new File(rubyPath).getName(), GlobalSearchScope.allScope(myProject)));

            for (VirtualFile file : files) {
                if (rubyPath.equals(file.getCanonicalPath())) {
                    myCanonicalPath2Path.put(rubyPath, file.getPath());
                    return file.getPath();
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Unable to find \"" + rubyPath + "\" by name, returning as is");
            }
            // A miss is not recorded, so the same path is searched again next time; the raw path
            // may still resolve directly in the local file system.
            return rubyPath;
        }
    }
}
