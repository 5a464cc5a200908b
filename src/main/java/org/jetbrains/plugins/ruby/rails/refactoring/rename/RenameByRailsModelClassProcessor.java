/*
 * Extends Ruby class renaming to classes that RailsModel recognizes. prepareRenaming tags the
 * class with copyable user data (a flag and the old class name) and queues renames of the related
 * controller and model items. getPostRenameCallback reads those tags back and, for ActiveRecord
 * classes in a module with a Ruby SDK, generates a migration named from the old and new names. A
 * MigrationListener registered with the VirtualFileManager waits for that migration file, inserts
 * a rename_table call into its method or methods, reformats the class and shows a notification
 * whose link runs db:migrate. The listener removes itself once a matching file appears, or after
 * 30 seconds.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.concurrency.JobScheduler;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateMigrationAction;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;
import org.jetbrains.plugins.ruby.settings.RProjectUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RenameByRailsModelClassProcessor extends RenameProcessor {

  /**
   * Flag set in prepareRenaming; getPostRenameCallback returns null when it is absent, so only
   * classes prepared here ever get a migration.
   */
  public final static Key<Boolean> IS_RENAMED_MODEL = Key.create("IS_RENAMED_MODEL");
  /**
   * Model class name before the rename, read in the callback to build both the migration name and
   * the rename_table arguments.
   */
  public final static Key<String> OLD_NAME = Key.create("OLD_NAME");
  /**
   * Notification group id passed to MigrationNotification.
   */
  private final static String ID = "Rename Rails model";

  @Override
  public boolean canProcessElement(final PsiElement element) {
    //we should rename some connected elements and files when refactoring model classes
    if (!(element instanceof RClass)) {
      return false;
    }

    // Returns false for any RClass that RailsModel cannot map to a model.
    final RailsModel model = RailsModel.fromClass((RClass) element);
    return model != null;
  }

  @Override
  public void prepareRenaming(final PsiElement element,
                              final String newName,
                              final Map<PsiElement, String> allRenames) {
    if (!(element instanceof RClass)) {
      return;
    }

    final RailsModel model = RailsModel.fromClass((RClass) element);
    if (model == null) {
      return;
    }

    //save the fact, that renamed class is a rails model
    element.putCopyableUserData(IS_RENAMED_MODEL, true);
    // Both tags are stored before the inflector check below, so the migration step still gets the
    // old name when controller and model renames are skipped.
    element.putCopyableUserData(OLD_NAME, model.getClassName());

    //rename appropriate controller if exists
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    final InflectorService inflector = InflectorService.getInstance(module);
    // Without an inflector the plural controller name cannot be computed, so no controller or
    // model renames are added to allRenames.
    if (inflector == null || !inflector.isInflectorAvailable()) {
      return;
    }
    final String newPluralName = inflector.pluralize(newName);

    final RailsController controller = model.getController();
    // The application controller is shared by all controllers, so it is never renamed along with a
    // model.
    if (controller != null && !controller.isApplicationController()) {
      RailsRenameUtil.renameControllerStuff(controller, newPluralName, allRenames);
    }

    //rename model stuff
    RailsRenameUtil.renameModelStuff(model, newName, allRenames);
  }

  @Nullable
  @Override
  public Runnable getPostRenameCallback(final PsiElement element, final String newName, RefactoringElementListener elementListener) {

    final PsiDocumentManager manager = PsiDocumentManager.getInstance(element.getProject());
    final PsiFile file = element.getContainingFile();
    // Pending postponed PSI operations are flushed so the document is unblocked before any later
    // edits to it.
    final Document document = manager.getDocument(file);
    if (document != null) {
      manager.doPostponedOperationsAndUnblockDocument(document);
    }

    // Only ActiveRecord classes that were tagged by prepareRenaming get a migration callback; all
    // others return null.
    if (!(element instanceof RClass) ||
        !ActiveRecordModel.isActiveRecordClass((RClass) element) ||
        element.getCopyableUserData(IS_RENAMED_MODEL) == null) {
      return null;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      ProjectRootManager.getInstance(module.getProject());
    }

    return new Runnable() {
      @Override
      public void run() {
        // Without a Ruby SDK the migration generator cannot run, so the callback does nothing.
        if (sdk == null) {
          return;
        }

        final RailsApp railsApp = RailsApp.fromModule(module);
        if (railsApp == null) {
          return;
        }

        final String oldName = element.getCopyableUserData(OLD_NAME);
        // For oldName "Post" and newName "Article" this gives "renamePostToArticle".
        final String migrationName = getMigrationName(oldName, newName);

        //listen for migration file creation
        VirtualFileManager.getInstance().addVirtualFileListener(
          new MigrationListener(module, migrationName, oldName, newName)
        );

        // The listener was registered before the generator runs, so it is already listening when
        // the migration file is created.
        final GenerateMigrationAction migrationAction = new GenerateMigrationAction("migration");

        //we need our custom environment here
        final GeneratorOptions options = RProjectUtil.getGeneratorsOptions(module.getProject());
        // An empty ENVIRONMENT in the project's generator options falls back to "development".
        final String env = StringUtil.isEmpty(options.ENVIRONMENT) ? "development" : options.ENVIRONMENT;

        migrationAction.invokeAction(migrationName, env, module);
        FileDocumentManager.getInstance().saveAllDocuments();
      }

      private String getMigrationName(final String oldName, final String newName) {
        final StringBuilder b = new StringBuilder();
        // The names are joined as given, with no separator and no case change.
        b.append("rename").append(oldName).append("To").append(newName);
        return b.toString();
      }
    };
  }

  /**
   * Applies the same rename_table rewrite to an already existing migration file, bypassing the
   * listener and its name match.
   */
  public static void runPostRenameCallback(@NotNull final Module module,
                                           @NotNull final VirtualFile file,
                                           @NotNull String oldName,
                                           @NotNull String newName) {
    MigrationListener.updateFileContent(module, file, oldName, newName);
  }

  /**
   * Single-use listener: reacts to the first created file whose name ends with the underscored
   * migration name, then unregisters itself.
   */
  private static final class MigrationListener implements VirtualFileListener {

    /**
     * Held in a Ref so the module reference can be dropped once the listener has done its work.
     */
    private final Ref<Module> moduleRef;
    private final String myMigrationName;
    @Nullable private final String myOldName;
    @Nullable private final String myNewName;

    /**
     * Also schedules removal after 30 seconds, so a listener whose migration file never appears
     * does not stay registered.
     */
    private MigrationListener(@NotNull final Module module,
                              @NotNull final String migrationName,
                              @Nullable final String oldName,
                              @Nullable final String newName) {
      moduleRef = new Ref<Module>();
      moduleRef.set(module);
      myMigrationName = migrationName;

      myOldName = oldName;
      myNewName = newName;

      //remove listener in case of wrong generated migration name
      JobScheduler.getScheduler().schedule(new Runnable() {
        public void run() {
          VirtualFileManager.getInstance().removeVirtualFileListener(MigrationListener.this);
        }
      }, 30, TimeUnit.SECONDS);
    }

    @Override
    public void fileCreated(@NotNull final VirtualFileEvent event) {

      final VirtualFile file = event.getFile();
      // The match is on the name's ending only, so any prefix before the underscored migration
      // name is accepted.
      if (file.getNameWithoutExtension().endsWith(NamingConventions.toUnderscoreCase(myMigrationName))) {
        updateFileContent(moduleRef.get(), file, myOldName, myNewName);
        Notifications.Bus.notify(new MigrationNotification(moduleRef.get()));

        //after the file is created remove listener from VirtualFileManager
        VirtualFileManager.getInstance().removeVirtualFileListener(this);
        //for GC
        moduleRef.set(null);
      }
    }

    /**
     * Finds the first class in the file. With Rails 3.1 or higher and exactly one method, that
     * method gets old to new. With exactly two methods, the first gets old to new and the second
     * new to old, so it undoes the first. Any other count inserts nothing, but the class is still
     * reformatted, which also fixes the indentation of inserted lines.
     */
    private static void updateFileContent(@NotNull final Module module,
                                          @NotNull final VirtualFile virtualFile,
                                          @Nullable final String oldName,
                                          @Nullable final String newName) {
      final PsiFile file = PsiManager.getInstance(module.getProject()).findFile(virtualFile);
      if (file instanceof RContainer) {
        final RClass rClass = RContainerUtil.getFirstClassInFile(file);
        if (rClass == null) return;
        final List<RMethod> children = ContainerUtil.filterIsInstance(rClass.getStructureElements(), RMethod.class);
        // The single method is only used when the module reports Rails 3.1 or higher. Otherwise
        // the two-method branch below is tried.
        if (RailsUtil.isRails31OrHigher(module) && children.size() == 1) {
          insertTableRename(module, file, children.get(0), oldName, newName);
        }
        else if (children.size() == 2){
          //check insertion order in up/down migration methods
          insertTableRename(module, file, children.get(0), oldName, newName);
          // Arguments are swapped so this method reverses the rename done by the first one.
          insertTableRename(module, file, children.get(1), newName, oldName);
        }
        final Project project = module.getProject();
        final CodeStyleManager styleManager = CodeStyleManager.getInstance(project);
        styleManager.reformat(rClass);
      }
    }

    /**
     * Tableizes both class names, builds the new method text, parses it with the element factory
     * and replaces the method in place.
     */
    private static void insertTableRename(@NotNull final Module module,
                                          @NotNull final PsiFile file,
                                          @NotNull final RMethod method,
                                          @Nullable final String oldName,
                                          @Nullable final String newName) {
      final String methodText = method.getText();
      final InflectorService inflector = InflectorService.getInstance(module);
      final String symbolicOldName = inflector.tableize(oldName);
      final String symbolicNewName = inflector.tableize(newName);

      final String renameTableText = generateRenameTableText(methodText, symbolicOldName, symbolicNewName);
      final RPsiElement newRenameTableMethod = RubyElementFactory.createElementFromText(file, renameTableText);

      // PSI replacement has to run inside a write command action.
      WriteCommandAction.writeCommandAction(module.getProject()).run(
        () -> method.replace(newRenameTableMethod)
      );
    }

    /**
     * Inserts the rename_table line just before the final end. For "def up\n  end" with posts and
     * articles, it yields "def up\nrename_table :posts, :articles\n  end". Without DOTALL, "."
     * stops at line breaks, so only text whose only line break comes right before the indented
     * final end matches. Otherwise an empty string is returned.
     */
    private static String generateRenameTableText(@NotNull final String text,
                                                  @Nullable final String oldName,
                                                  @Nullable final String newName) {
      final String UP_OR_DOWN = "(.*)(\\n\\s+end)$";
      final Pattern pattern = Pattern.compile(UP_OR_DOWN);
      final Matcher matcher = pattern.matcher(text);

      final StringBuilder b = new StringBuilder();
      if (matcher.matches()) {
        b.append(matcher.group(1)).append("\n")
         .append("rename_table ").append(":").append(oldName).append(", :").append(newName)
         .append(matcher.group(2));
      }
      return b.toString();
    }
  }

  /**
   * Warning notification shown after the migration is updated. Its hyperlink runs rake db:migrate
   * for the module and then expires the notification.
   */
  private static class MigrationNotification extends Notification {

    MigrationNotification(final Module module) {
      super(ID, RBundle.message("rails.run.migration.title"), RBundle.message("rails.run.migration.message"),
            NotificationType.WARNING, new NotificationListener() {
          public void hyperlinkUpdate(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
            RakeUtil.runRakeTask("db:migrate", module, null);
            notification.expire();
          }
        });
    }
  }
}
