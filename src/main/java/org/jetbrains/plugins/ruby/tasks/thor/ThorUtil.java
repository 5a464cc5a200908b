/*
 * Recognizes Thor task files by checking that a virtual file's extension is exactly thor, case
 * included.
 */
package org.jetbrains.plugins.ruby.tasks.thor;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ThorUtil {

    public static final String THOR = "thor";

    public static boolean isThorFile(@NotNull VirtualFile file) {
        return THOR.equals(file.getExtension());
    }
}
