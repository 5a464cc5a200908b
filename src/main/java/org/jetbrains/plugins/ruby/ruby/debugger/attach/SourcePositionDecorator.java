/*
 * Wraps another SourcePositionConverter for a debugger attached to a host. Remote-position and
 * remote-path conversion pass straight to the wrapped converter. Local-position lookup uses the
 * wrapped result when there is one. Otherwise it resolves the reported path through the lazy
 * attach virtual file system for that host.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;
import com.intellij.xdebugger.attach.fs.LazyAttachVirtualFS;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyPosition;

public class SourcePositionDecorator implements SourcePositionConverter {
    @NotNull private final SourcePositionConverter myBaseConverter;
    @NotNull private final EnvironmentAwareHost myHostInfo;

    public SourcePositionDecorator(@NotNull final SourcePositionConverter baseConverter,
                                   @NotNull final EnvironmentAwareHost hostInfo) {
        myBaseConverter = baseConverter;
        myHostInfo = hostInfo;
    }

    @NotNull
    @Override
    public RubyPosition createRemotePosition(@NotNull final XSourcePosition xSourcePosition) {
        return myBaseConverter.createRemotePosition(xSourcePosition);
    }

    @Nullable
    @Override
    public XSourcePosition createLocalPosition(@NotNull final RubyPosition rubyPosition) {
        // A null result from the wrapped converter is the only case that triggers the host-side
        // lookup below.
        XSourcePosition baseLocalPos = myBaseConverter.createLocalPosition(rubyPosition);
        if(baseLocalPos == null) {
            // not mapped locally: resolve the file on the attached host
            final VirtualFile virtualFile = LazyAttachVirtualFS.getInstance().findFileByPath(rubyPosition.getPath(), myHostInfo);
            return XDebuggerUtil.getInstance().createPosition(virtualFile, rubyPosition.getLine() - 1);
        } else {
            return baseLocalPos;
        }
    }

    @NotNull
    @Override
    public String getRemotePath(@NotNull final VirtualFile file) {
        // Delegates unchanged, so breakpoints set in files opened from the host get whatever
        // remote path the wrapped converter computes.
        return myBaseConverter.getRemotePath(file);
    }
}
