/*
 * Ordered list of VirtualFile entries plus two flags that say whether plain files and directories
 * may be chosen for it. The flags are only stored and reported; addFile does not check them, and
 * the list may hold the same file more than once. Equality depends on the flags and on the files
 * in list order.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.toggle;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Model which represents VirtualFile list with rules
 */
public class ToggleFileListModel {

    private final List<VirtualFile> fileList;
    private final boolean isAllowFile;
    private final boolean isAllowDirectory;

    public ToggleFileListModel(boolean isAllowFile, boolean isAllowDirectory) {
        fileList = new ArrayList<VirtualFile>();
        this.isAllowFile = isAllowFile;
        this.isAllowDirectory = isAllowDirectory;
    }

    @NotNull
    public VirtualFile[] getFileList() {
        // Builds a new array on each call, so callers who change the returned array do not change
        // the model.
        Object[] objects = fileList.toArray();
        VirtualFile[] result = new VirtualFile[objects.length];
        for(int i = 0; i < objects.length; i++){
            result[i] = (VirtualFile)objects[i];
        }
        return result;
    }

    public void addFile(@NotNull VirtualFile file){
        // No flag or duplicate check here; enforcing isAllowFile and isAllowDirectory is left to
        // callers.
        fileList.add(file);
    }

    public void removeFile(@NotNull VirtualFile file){
        // Removes only the first equal entry; a file that is absent leaves the list unchanged.
        fileList.remove(file);
    }

    public boolean isAllowFile() {
        return isAllowFile;
    }

    public boolean isAllowDirectory() {
        return isAllowDirectory;
    }

    public boolean contains(@NotNull VirtualFile file){
        return fileList.contains(file);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToggleFileListModel that = (ToggleFileListModel) o;

        if (isAllowDirectory != that.isAllowDirectory) return false;
        if (isAllowFile != that.isAllowFile) return false;
        // List equality is element by element in order, so the same files added in a different
        // order make two models unequal.
        if (fileList != null ? !fileList.equals(that.fileList) : that.fileList != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = fileList != null ? fileList.hashCode() : 0;
        result = 31 * result + (isAllowFile ? 1 : 0);
        result = 31 * result + (isAllowDirectory ? 1 : 0);
        return result;
    }
}
