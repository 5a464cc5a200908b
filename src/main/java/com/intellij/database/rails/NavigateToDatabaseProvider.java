/*
 * Finds the database tables behind a Rails source file's ActiveRecord models, for related-item
 * navigation. Each extension of EP_NAME may supply a model for the file, and the model's table
 * name goes into a case-insensitive set. That set is matched against the tables of data sources
 * named with the "Rails " prefix. Each match becomes an item that opens the table's virtual file
 * in an editor.
 */
package com.intellij.database.rails;

import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.text.CharSequenceHashingStrategy;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;

public class NavigateToDatabaseProvider extends RailsNavigateFromProvider {
  @Override
  public @NotNull Collection<GotoRelatedItem> dbTablesBy(final @NotNull PsiFile psiFile, @NotNull DataContext context) {
    Project project = psiFile.getProject();
    // Case-insensitive CharSequence hashing lets a model table "Users" match a database table
    // "users". An extension that yields no model, file or table name drops out in filterMap.
    Set<CharSequence> tables = JBIterable.of(EP_NAME.getExtensions())
      .filterMap(t -> t.modelBy(psiFile))
      .filterMap(t -> ActiveRecordModel.fromFile(t.getPsiFile()))
      .filterMap(ActiveRecordModel::getTableName)
      .addAllTo(new THashSet<>(CharSequenceHashingStrategy.CASE_INSENSITIVE));
    return JBIterable.from(DbPsiFacade.getInstance(project).getDataSources())
      .filter(o -> o.getName().startsWith("Rails "))
      .flatten(ds -> DasUtil.getTables(ds).filter(t -> tables.contains(t.getName())).filterMap(t -> DbImplUtil.findElement(ds, t)))
      .<GotoRelatedItem>map(table -> new GotoRelatedItem(table) {
        @Override
        public void navigate() {
          // The item opens the table's virtual file and focuses the editor. It does nothing if the
          // element is gone or its file is no longer valid.
          DbElement element = (DbElement)getElement();
          VirtualFile file = element == null ? null : element.getVirtualFile();
          if (file != null && file.isValid()) {
            Project prj = element.getProject();
            FileEditorManager.getInstance(prj).openTextEditor(new OpenFileDescriptor(prj, file), true);
          }
        }
      }).toSet();
  }
}
