/*
 * A variant of the versioned rake action whose dialog also asks for a step count; the Rails check
 * and context lookup are inherited, and only the panel type changes.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class TaskWithVersionAndStep extends TaskWithVersionAction {

    public TaskWithVersionAndStep(@NotNull String fullCommand) {
        super(fullCommand);
    }

    @NotNull
    @Override
    protected RakeActionPanel createPanel(@NotNull Module module, @Nullable VirtualFile context) {
        RakeTask task = getTask(module);
        assert task !=null;
        return new TaskWithVersionAndStepPanel(task, context, module);
    }
}
