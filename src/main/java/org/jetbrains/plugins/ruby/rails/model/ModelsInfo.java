/*
 * Keeps, for each module, a two-way map between model names and table names, and a map from each
 * model file to the model name it added. Table-to-models and model-to-table lookups are answered
 * from these. Setup runs only when the inflector service is available: it finds the models
 * directory and parses it fully. Outside unit tests it also registers a PSI change watcher, which
 * queues reparses on a merging queue. Each reparse runs in a read action, defers itself while a
 * document is uncommitted, and changes both maps under the instance lock. Every 50 table updates,
 * entries for files that are no longer valid are purged.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class ModelsInfo implements Disposable {
  private static final Logger LOG = Logger.getInstance(ModelsInfo.class);
  /**
   * Number of updateInfoTable calls between sweeps for invalid files.
   */
  public static final int COLLECT_GC_THRESHOLD = 50;

  private final Module myModule;
  private VirtualFile myModelsDirectory;

  /**
   * Model name to table name; the reverse side lists every model mapped to one table, such as
   * several models sharing a table.
   */
  private final BidirectionalMap<String, String> model2tableNameTable = new BidirectionalMap<>();
  /**
   * Lets a single-file reparse drop the entry that file made before, even if its model name has
   * changed since.
   */
  private final Map<VirtualFile, String> fileToModelNameTable = new HashMap<>();
  private MergingUpdateQueue myQueue;
  private int myUpdatesAfterGC = 0;

  public ModelsInfo(Module module) {
    myModule = module;
    myUpdatesAfterGC = 0;
    // Without the inflector nothing is parsed, myQueue stays null and every lookup returns null.
    if (InflectorService.getInstance(module).isInflectorAvailable()) {
      parseModelsAndAttachModelsReparser();
    }
  }

  public static ModelsInfo getInstance(Module module) {
    return ModuleServiceManager.getService(module, ModelsInfo.class);
  }

  @Nullable
  public String[] getModelsNames(@NotNull String tableName) {
    final List<String> models = model2tableNameTable.getKeysByValue(tableName);
    // Null, not an empty array, when no model maps to the table.
    if (models == null || models.size() == 0) return null;
    return ArrayUtilRt.toStringArray(models);
  }

  @Nullable
  public String getTableName(@NotNull final String modelName) {
    return model2tableNameTable.get(modelName);
  }

  public void dispose() {
    // myQueue is null when setup stopped early or never ran.
    if (myQueue != null) {
      myQueue.cancelAllUpdates();
      Disposer.dispose(myQueue);
    }
  }

  void parseModelsAndAttachModelsReparser() {

    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
    // Without Rails paths or a models directory, setup stops before creating the queue or the
    // watcher.
    if (paths == null) return;

    final String modelsRootURL = paths.getModelsRootURL();
    myModelsDirectory = VirtualFileManager.getInstance().refreshAndFindFileByUrl(modelsRootURL);
    if (myModelsDirectory == null) return;

    final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
    final PsiDirectory modelsPsiDirectory = psiManager.findDirectory(myModelsDirectory);

    // Changes are batched for 5000 ms, and setRestartTimerOnAdd restarts the timer on every new
    // change, so a burst of edits runs once it has been quiet for 5 seconds.
    myQueue = new MergingUpdateQueue("Rails Models Info Updater", 5000, true, null).setRestartTimerOnAdd(true);

    // A null file means the whole models directory is reparsed.
    reparseModels(null);  // FULL INITIAL UPDATE

    // no PSI change watching in unit test mode
    if (ApplicationManager.getApplication().isUnitTestMode()) return;

    RubyPsiManager.getInstance(myModule.getProject()).addChangeWatcher(modelsPsiDirectory, new RubyPsiManager.ChangesWatcher() {

      private long myLastVersion;  // skips changes already seen for this modification count

      @Override
      public void onChange(PsiElement parentPsiElement) {
        final long newVersion = psiManager.getModificationTracker().getOutOfCodeBlockModificationCount();
        // Events that don't raise the out-of-code-block modification count, including repeats for
        // a count already handled, are ignored.
        if (newVersion <= myLastVersion) return;
        myLastVersion = newVersion;

        final PsiFile containingFile = parentPsiElement.getContainingFile();
        VirtualFile file = null;
        // file stays null for a directory change, which leads to a full reparse.
        if (containingFile instanceof RFile) {
          file = containingFile.getVirtualFile();
        } else if (!(parentPsiElement instanceof PsiDirectory)) {
          // don't handle changes outside rb files and directories.
          return;
        }

        // reparse only on specific PSI changes
        if (      parentPsiElement instanceof RFile ||
                  parentPsiElement instanceof PsiDirectory ||
                  parentPsiElement instanceof RClass ||
                  parentPsiElement instanceof RBodyStatement ||
                  parentPsiElement instanceof RCompoundStatement ||
                  parentPsiElement instanceof RCall ||
                  RubyPsiUtil.isRClassName(parentPsiElement) ||
                  RubyPsiUtil.getCoveringRCall(parentPsiElement) != null) {
          rescheduleReparse(file);
        }
      }
    });

  }

  private void rescheduleReparse(@Nullable final VirtualFile file) {

    final Runnable parseModelsOperation = () -> reparseModels(file);
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      // The identity is the file, or this object for a full reparse; together with canEat, pending
      // updates for the same scope merge into one.
      myQueue.queue(new ModelsInfoUpdate(file != null ? file : this, file, parseModelsOperation));
    } else {
      // Tests run the reparse at once, on the calling thread.
      parseModelsOperation.run();
    }

  }

  private void reparseModels(@Nullable final VirtualFile fileToReparse) {

    ApplicationManager.getApplication().runReadAction(() -> {
      // Skips the reparse if the module was disposed or the directory or target file became
      // invalid while the update waited.
      if (myModule.isDisposed() || myModelsDirectory == null || !myModelsDirectory.isValid() ||
          (fileToReparse != null && !fileToReparse.isValid())) {
        return;
      }

      // first collect files to reparse:
      final List<RailsModel> models = new ArrayList<>();
      final boolean shouldDoFullReparse = fileToReparse == null;

      final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
      final PsiFileSystemItem psiFileOrDirToReparse = shouldDoFullReparse ? psiManager.findDirectory(myModelsDirectory) : psiManager.findFile(fileToReparse);
      final List<RFile> affectedRubyFiles = new ArrayList<>();
      // Gathers every Ruby file under the directory for a full reparse, or just the one file.
      RubyVirtualFileScanner.addRubyFiles(psiFileOrDirToReparse, affectedRubyFiles);

      // then check for uncommited documents by psi manager:
      for (RFile file : affectedRubyFiles) {

        final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(file.getProject());
        final Document document = psiDocumentManager.getCachedDocument(file);
        // PSI of an uncommitted document may be out of date, so the whole pass is dropped. The
        // document is committed later through invokeLater, and the same scope is queued again.
        if (document != null && psiDocumentManager.isUncommited(document)) {
          ApplicationManager.getApplication().invokeLater(() -> {
            psiDocumentManager.commitDocument(document);
            rescheduleReparse(shouldDoFullReparse ? null : fileToReparse);
          });
          return;
        }

        // Any Rails model is taken here, not only ActiveRecord ones.
        final RailsModel model = RailsModel.fromFile(myModule, file.getVirtualFile());
        if (model != null) {
          models.add(model);
        }
      }

      // If no models were found, entries for the reparsed scope are dropped.
      if (models.isEmpty()) {
        synchronized (this) {
          // With no models found, a full reparse clears the model-to-table map, and a file reparse
          // drops only that file's entry.
          if (shouldDoFullReparse) {
            model2tableNameTable.clear();
          } else {
            removeOldTableAndModelName(fileToReparse);
          }
        }
        return;
      }

      final long timeStart = System.currentTimeMillis();

      // second reparse and update info under lock
      synchronized (this) {
        // The instance lock guards both maps while they are changed.
        updateInfoTable(models, shouldDoFullReparse);
      }

      final long msec = System.currentTimeMillis() - timeStart;
      LOG.debug("Models Info: Reparsed " + models.size() + " modles files in " + msec + " ms");
    });
  }

  private void updateInfoTable(final List<RailsModel> models, final boolean shouldDoFullReparse) {

    // clear the table if full parsed:
    if (shouldDoFullReparse) {
      model2tableNameTable.clear();
    }

    for (RailsModel model : models) {

      // Clears what this file mapped last time, so a renamed or removed model leaves no stale
      // entry.
      removeOldTableAndModelName(model.getFile());

      final RClass modelClass = model.getRClass();

      // The name is computed without following inheritance, unlike ActiveRecordModel.getTableName.
      String tableName = ModelsTableMappingUtil.getTableNameIgnoringInheritance(modelClass, myModule);
      final String modelName = model.getName();
      // A model with no table name adds nothing to either map.
      if (tableName != null) {
        model2tableNameTable.put(modelName, tableName);
        fileToModelNameTable.put(model.getFile(), modelName);
      }
    }

    collectGarbage();
  }

  private void removeOldTableAndModelName(final VirtualFile file) {
    final String modelName = fileToModelNameTable.remove(file);
    if (modelName != null) {
      model2tableNameTable.remove(modelName);
    }
  }

  private void collectGarbage() {
    // Example: the 50th call reaches the threshold, sweeps, and resets the counter to 0.
    myUpdatesAfterGC++;
    if (myUpdatesAfterGC < COLLECT_GC_THRESHOLD) {
      return;
    }
    myUpdatesAfterGC = 0;

    // Invalid files are gathered first and removed after the loop, so the map isn't changed while
    // it is being iterated.
    final List<VirtualFile> invalidVFiles = new ArrayList<>();
    for (Map.Entry<VirtualFile,String> fileAndModelName : fileToModelNameTable.entrySet()) {
      final VirtualFile file = fileAndModelName.getKey();
      if (!file.isValid()) {
        model2tableNameTable.remove(fileAndModelName.getValue());
        invalidVFiles.add(file);
      }
    }
    for (VirtualFile file : invalidVFiles) {
      fileToModelNameTable.remove(file);
    }
  }

  /**
   * Queue entry that carries a reparse and the file it targets, null for a full reparse.
   */
  public static class ModelsInfoUpdate extends Update {
    private final VirtualFile myFileOrDir;
    private final Runnable myRunnable;

    public ModelsInfoUpdate(@NonNls Object identity, @Nullable final VirtualFile fileOrDir, Runnable r) {
      super(identity);
      myFileOrDir = fileOrDir;
      myRunnable = r;
    }

    public void run() {
      myRunnable.run();
    }

    public boolean canEat(Update update) {

      if (!(update instanceof ModelsInfoUpdate)){
        return false;
      }

      final VirtualFile fileOrDir1 = ((ModelsInfoUpdate)update).getFile();
      final VirtualFile fileOrDir2 = getFile();
      // This update absorbs another when both target the same file, or when this one is a full
      // reparse. Example: a pending full reparse absorbs a later one-file update, while a one-file
      // update can't absorb a full one.
      return Comparing.equal(fileOrDir1, fileOrDir2) || fileOrDir2 == null;
    }

    public VirtualFile getFile() {
      return myFileOrDir;
    }
  }


}
