/*
 * A rake action whose dialog lets the user pick a target migration version when the module has
 * Rails support. The file the user is working on is passed to the panel as context so it can
 * preselect that migration. Modules without Rails support get the ordinary rake panel. Subclasses
 * change only the panel built, by overriding createPanel.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeAction;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class TaskWithVersionAction extends RakeAction {

    public TaskWithVersionAction(@NotNull String fullCommand) {
        super(fullCommand);
    }

    @NotNull
    @Override
    protected RakeActionPanel createActionPanel(@NotNull final Module module, @NotNull DataContext dataContext) {
        // The context prefers the virtual file of the current PSI file and falls back to the
        // selected virtual file; it may be null.
        if (RailsFacetUtil.hasRailsSupport(module)){
            PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
            final VirtualFile context = psiFile != null ? psiFile.getVirtualFile() : LangDataKeys.VIRTUAL_FILE.getData(dataContext);
            return createPanel(module, context);
        }
        return super.createActionPanel(module, dataContext);
    }

    @NotNull
    protected RakeActionPanel createPanel(@NotNull final Module module, @Nullable VirtualFile context) {
        RakeTask task = getTask(module);
        assert task !=null;
        return new TaskWithVersionPanel(task, context, module);
    }
}
