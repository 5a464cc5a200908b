/*
 * Mutable model of a Warbler configuration: three build flags, an output file name, a trace flag
 * and three file lists held as ToggleFileListModel instances. The file lists are created once in
 * the constructor and handed out by reference, so callers edit them in place. Only setFileName
 * notifies the registered PropertyChangeListener objects; the boolean setters change state
 * silently. equals and hashCode cover the instance flags, the file name and the three lists, and
 * leave out trace.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.config;

import com.intellij.util.containers.ContainerUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.toggle.ToggleFileListModel;

/**
 * Data model of Warble Configuration.
 *
 */
public class WarblerConfigModel {

    private boolean executable;
    private boolean precompiled;
    private boolean gemJar;
    /**
     * Static, so one value is shared by every WarblerConfigModel; each constructor call sets it
     * back to false for all of them.
     */
    public static Boolean trace;
    private String fileName;
    private final ToggleFileListModel includedFiles;
    private final ToggleFileListModel excludedFiles;
    private final ToggleFileListModel webInfConfigFiles;
    /**
     * A copy-on-write list lets setFileName iterate over a snapshot while other threads add
     * listeners, without locking.
     */
    private final List<PropertyChangeListener> warblerConfigChangedListenerList = ContainerUtil.createLockFreeCopyOnWriteList();

    public WarblerConfigModel() {
        // Flags are (allowFile, allowDirectory): the include and exclude lists accept both files
        // and directories.
        includedFiles = new ToggleFileListModel(true, true);
        excludedFiles = new ToggleFileListModel(true, true);
        // The WEB-INF config list accepts files but not directories.
        webInfConfigFiles = new ToggleFileListModel(true, false);
        trace = false;
    }

    public void addWarblerConfigChangedListener(@NotNull PropertyChangeListener listener){
          // Nothing checks for duplicates, so a listener added twice is notified twice per change.
          warblerConfigChangedListenerList.add(listener);
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isPrecompiled() {
        return precompiled;
    }

    public void setPrecompiled(boolean precompiled) {
        this.precompiled = precompiled;
    }

    public boolean isGemJar() {
        return gemJar;
    }

    public void setGemJar(boolean gemJar) {
        this.gemJar = gemJar;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(@NotNull String fileName) {
        // The old value is captured before assignment so the event carries both names; on the
        // first call it is null.
        final String oldFileName = this.fileName;
        this.fileName = fileName;
        final PropertyChangeEvent event = new PropertyChangeEvent(this,"fileName",oldFileName,fileName);
        // Listeners are called directly on the calling thread, in registration order, on every
        // call, even when the new name equals the old one.
        for(PropertyChangeListener listener : warblerConfigChangedListenerList){
            listener.propertyChange(event);
        }
    }

    public ToggleFileListModel getIncludeModel() {
        return includedFiles;
    }

    public ToggleFileListModel getExcludeModel() {
        return excludedFiles;
    }

    public ToggleFileListModel getWebInfConfigModel() {
        return webInfConfigFiles;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        WarblerConfigModel.trace = trace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WarblerConfigModel that = (WarblerConfigModel) o;

        if (executable != that.executable) return false;
        if (gemJar != that.gemJar) return false;
        if (precompiled != that.precompiled) return false;
        if (!excludedFiles.equals(that.excludedFiles)) return false;
        // Null-safe: two models that both have no file name compare equal here.
        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) return false;
        if (!includedFiles.equals(that.includedFiles)) return false;
        if (!webInfConfigFiles.equals(that.webInfConfigFiles)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with a multiplier of 31; with all flags false and
        // a null name the first four steps give 0, so the result depends only on the three list
        // hashes.
        int result = executable ? 1 : 0;
        result = 31 * result + (precompiled ? 1 : 0);
        result = 31 * result + (gemJar ? 1 : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + includedFiles.hashCode();
        result = 31 * result + excludedFiles.hashCode();
        result = 31 * result + webInfConfigFiles.hashCode();
        return result;
    }
}
