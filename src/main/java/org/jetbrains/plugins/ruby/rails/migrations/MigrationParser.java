/*
 * Builds an in-memory model of a Rails module's database tables by interpreting schema.rb and the
 * migration files. The constructor finds the db folder, registers a PSI change watcher on it and
 * runs a first parse. Later edits to directories, to schema.rb or to files matching the migration
 * name pattern schedule a debounced reparse, which rebuilds a map from table name to its
 * definition call and column list and then publishes on MIGRATIONS_CHANGED_TOPIC. A parse seeds
 * the map from the schema's define block, then replays the migrations newer than the schema
 * version in version order, through interpreter callbacks that add, rename, change and remove
 * tables and columns. Queries start a parse when the map is null; the map is guarded by the
 * instance monitor and the located files by a separate lock.
 */
package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.Alarm;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.messages.Topic;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

/**
 * A module service registered as a child disposable of its module, so dispose runs when the module
 * goes away.
 */
public class MigrationParser implements Disposable {
  private static final Logger LOG = Logger.getInstance(MigrationParser.class);

  public static final String CREATE_TABLE = "create_table";

  /**
   * Guards myMigrationsDirectory and mySchemaFile only; the table map is guarded by the instance
   * monitor instead.
   */
  private final Object MIGRATION_FILES_LOCK = new Object();
  private final Module myModule;
  private VirtualFile myMigrationsDirectory;
  private VirtualFile mySchemaFile;

  /**
   * Set only after the db folder is found and the change watcher is registered.
   * ensureTableMapLoaded uses it to choose a plain reparse over the full setup path.
   */
  private boolean myInitialized;

  /**
   * Matched against the name without extension: digits, an underscore, then word characters. For
   * example "20100101120000_create_users" matches, while "schema" does not.
   */
  public static final Pattern MIGRATION_FILE_NAME_WITHOUT_EXT = Pattern.compile("\\d+_\\w+");

  public static boolean matchesToMigrationFileNameTemplate(@NotNull VirtualFile file) {
    return MIGRATION_FILE_NAME_WITHOUT_EXT.matcher(file.getNameWithoutExtension()).matches();
  }

  /**
   * Runs on a pooled thread and has this parser as its parent, so it is disposed with the parser.
   * It is used to debounce bursts of changes into one reparse.
   */
  private final Alarm myReparseAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);

  /**
   * Fires after migrations have been reparsed.
   */
  public static final Topic<MigrationListener> MIGRATIONS_CHANGED_TOPIC = Topic.create(
    "migrations changed", MigrationListener.class, Topic.BroadcastDirection.TO_PARENT);

  /**
   * Null until the first completed parse, and again after cleanupForNextTest. Each reparse
   * replaces it with a new HashMap rather than editing the old one. A reparse that stops early
   * leaves the previous value in place.
   */
  private Map<String, TableDefinitionAndFields> myTableToDefinitionAndFieldsMap;

  public static MigrationParser getInstance(Module module) {
    return ModuleServiceManager.getService(module, MigrationParser.class);
  }

  /**
   * If the module has no Rails paths or db folder, the parse below does nothing and the map stays
   * null until a query retries.
   */
  public MigrationParser(Module module) {
    myModule = module;
    Disposer.register(module, this);
    parseAllMigrations();
  }

  /**
   * Clears the cached files and the map, so the next query goes through parseAllMigrations again
   * and locates everything afresh.
   */
  public void cleanupForNextTest() {
    myInitialized = false;
    synchronized (MIGRATION_FILES_LOCK) {
      myMigrationsDirectory = null;
      mySchemaFile = null;
    }
    synchronized (this) {
      myTableToDefinitionAndFieldsMap = null;
    }
  }

  @Override
  public void dispose() {
    mySchemaFile = null;
    myMigrationsDirectory = null;
  }

  /**
   * Returns quietly, leaving myInitialized false, when there is no db folder. A later query
   * through ensureTableMapLoaded then tries again.
   */
  public void parseAllMigrations() {
    final PsiDirectory dbRoot = findDbRoot();
    if (dbRoot == null) {
      return;
    }
    addChangeListener(dbRoot);
    myInitialized = true;
    reparseMigrations();
  }

  private void addChangeListener(final PsiElement psiElement) {
    // The watcher receives the previous parent of a changed element. Any directory change triggers
    // a reparse; for files, only Ruby files named schema.rb or matching the migration name pattern
    // do.
    RubyPsiManager.getInstance(myModule.getProject()).addChangeWatcher(psiElement, previousParent -> {
      boolean reparse = false;
      if (previousParent instanceof PsiDirectory) {
        reparse = true;
      } else {
        final PsiFile psiFile = previousParent.getContainingFile();
        final String fileName = psiFile.getName();
        if (psiFile instanceof RFile) {
          if (RubyVirtualFileScanner.isRubyFile(fileName)) {
            VirtualFile vfile = psiFile.getVirtualFile();
            if ("schema.rb".equals(fileName) || (vfile != null && matchesToMigrationFileNameTemplate(vfile))) {
              reparse = true;
            }
          }
        }
      }

      if (reparse) {
        rescheduleReparse();
      }
    });
  }

  /**
   * Debounces: pending requests are cancelled and a new one is queued 500 ms out, so several quick
   * edits produce one reparse. Listeners are notified after each run, even when reparseMigrations
   * stopped early.
   */
  private void rescheduleReparse() {
    // Once the parser is disposed the alarm is disposed as well, and nothing more is scheduled.
    if (myReparseAlarm.isDisposed()) {
      return;
    }

    myReparseAlarm.cancelAllRequests();
    Runnable action = new Runnable() {
       public void run() {
         reparseMigrations();
         myModule.getMessageBus().syncPublisher(MIGRATIONS_CHANGED_TOPIC).migrationsChanged(myModule);
       }
    };

    // In unit test mode the reparse and notification run synchronously on the calling thread, so
    // tests see the result at once.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      myReparseAlarm.addRequest(action, 500);
    } else {
      action.run();
    }
  }

  /**
   * Synchronously finds all migrations and parses them getting table columns list.
   */
  private void reparseMigrations() {
    // Wrapped in a read action because it walks PSI trees and directory children.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {

        if (myModule.isDisposed()) {
          return;
        }

        PsiDirectory migrationsDirectory;
        RFile schemaFile;

        // The cached handles are looked up again only when they are null or no longer valid, for
        // example after the file was deleted. They are turned into PSI inside the lock so both
        // stay consistent.
        synchronized (MIGRATION_FILES_LOCK) {
          if (myMigrationsDirectory == null || !myMigrationsDirectory.isValid()) {
            myMigrationsDirectory = findMigrationDirectory();
          }
          if (mySchemaFile == null || !mySchemaFile.isValid()) {
            mySchemaFile = findSchemaFile();
          }

          final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
          // tryCast gives null when the schema's PSI file is not an RFile; that case is handled as
          // having no schema.
          schemaFile = mySchemaFile != null ? ObjectUtils.tryCast(psiManager.findFile(mySchemaFile),
                                                                  RFile.class) : null;
          migrationsDirectory = myMigrationsDirectory != null ? psiManager.findDirectory(myMigrationsDirectory) : null;
        }

        final String schemaVersion;
        if (schemaFile != null) {
          // An uncommitted schema document stops the whole reparse. migrationFileIsReadyforParsing
          // then arranges a commit and another reparse, and the old map stays in use meanwhile.
          if (!migrationFileIsReadyforParsing(schemaFile)) {
            return;
          }
          // Can be null even when schema.rb exists, for example with no define call or a
          // non-integer version. In that case the schema is not parsed and every migration is
          // replayed.
          schemaVersion = fetchSchemaVersion(schemaFile);
        } else {
          schemaVersion = null;
        }

        final List<RFile> migrations = new ArrayList<RFile>();
        if (migrationsDirectory != null) {
          for (PsiElement file : migrationsDirectory.getChildren()) {
            if (file instanceof RFile) {
              VirtualFile vfile = ((RFile)file).getVirtualFile();
              assert vfile != null;
              if (matchesToMigrationFileNameTemplate(vfile)) {
                final String migrationVersion = getMigrationVersion(vfile);
                if (migrationVersion != null) {
                  // Skips migrations already reflected in the schema. For example, with schema
                  // version "20100101000000", "20090101000000_a.rb" is skipped and
                  // "20110101000000_b.rb" is kept.
                  if (schemaVersion == null ||
                      VersionComparatorUtil.compare(schemaVersion, migrationVersion) < 0) {
                    // An uncommitted migration document also stops the whole reparse, not just
                    // this file.
                    if (!migrationFileIsReadyforParsing(file)) {
                      return;
                    }
                    migrations.add((RFile)file);
                  }
                }
              }
            }
          }
        }

        long timeStart = System.currentTimeMillis();
        // The new map is built and filled inside one block on the instance monitor.
        // ensureTableMapLoaded reads under the same monitor, so readers never see a half-filled
        // map.
        synchronized (MigrationParser.this) {
          myTableToDefinitionAndFieldsMap = new HashMap<String, TableDefinitionAndFields>();
          // Sorting by name with version comparison replays the files in version order. Numeric
          // runs compare as numbers, so "9_a.rb" comes before "10_b.rb".
          Collections.sort(migrations, new Comparator<RFile>() {
            public int compare(RFile o1, RFile o2) {
              return VersionComparatorUtil.compare(o1.getName(), o2.getName());
            }
          });
          // The schema is parsed first so that it forms the baseline which the newer migrations
          // then modify.
          if (schemaVersion != null) {
            parseSchema(schemaFile);
          }
          for (RFile migration : migrations) {
            parseMigration(migration);
          }
        }
        long msec = System.currentTimeMillis() - timeStart;
        LOG.debug("Reparsed " + migrations.size() + " migration files" +
                  (schemaVersion != null ? " and schema.rb (vers." + schemaVersion + ")" : "") + " in " + msec + " ms");

      }
    });
  }

  @Nullable
  public static String getMigrationVersion(VirtualFile migrationFile) {
    // Takes the part before the first underscore when TextUtil.isInteger accepts it.
    // "20100101_create.rb" gives "20100101"; "_x.rb" (underscore at 0) and "abc_x.rb" give null.
    String fileName = migrationFile.getName();
    int pos = fileName.indexOf('_');
    if (pos > 0) {
      final String migrationVersion = fileName.substring(0, pos);
      if (TextUtil.isInteger(migrationVersion)) {
        return migrationVersion;
      }
    }
    return null;
  }

  /**
   * Only an already loaded document is checked; a file without a cached document counts as ready.
   * Outside tests, the commit is deferred through invokeLater and followed by a new reparse. In
   * tests the method just returns false and nothing is retried. Callers pass RFile elements, which
   * the cast relies on.
   */
  private boolean migrationFileIsReadyforParsing(final PsiElement file) {
    final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(file.getProject());
    final Document document = psiDocumentManager.getCachedDocument((RFile)file);
    if (document != null && psiDocumentManager.isUncommited(document)) {
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            psiDocumentManager.commitDocument(document);
            rescheduleReparse();
          }
        });
      }
      return false;
    }
    return true;
  }

  /**
   * Finds classes inside migration file and starts parsing their migration methods
   * @param file migration file
   */
  private void parseMigration(RFile file) {
    // Only RClass elements among the file's structure elements are examined; other top-level
    // statements are ignored.
    final List<RPsiStructureElement> elementList = file.getStructureElements();
    for (RPsiStructureElement element : elementList) {
      if (element instanceof RClass) {
        parseMigrationClass((RClass)element);
      }
    }
  }

  private void parseSchema(RFile file) {
    final RBlockCall definingCall = findSchemaDefineCall(file);
    if (definingCall != null) {
      parseSchemaDefinition(definingCall);
    }
  }

  @Nullable
  private static String fetchSchemaVersion(RFile file) {
    final RBlockCall definingCall = findSchemaDefineCall(file);
    if (definingCall == null) {
      return null;
    }
    final RPossibleCall call = definingCall.getCall();
    final List<RPsiElement> args = call.getArguments();
    for (RPsiElement arg : args) {
      if (arg instanceof RAssoc) {
        final RAssoc assoc = (RAssoc)arg;
        if (StringUtil.equals("version", assoc.getKeyText())) {
          final RPsiElement versElement = assoc.getValue();
          if (versElement != null) {
            String versionText = StringUtil.notNullize(RubyPsiUtil.getElementText(versElement)).replaceAll("_", "");
            if (TextUtil.isInteger(versionText)) {
              return versionText;
            }
            LOG.warn("Schema version number expected but found: " + versionText);
          }
          return null;
        }
      }
    }
    return null;
  }

  @Nullable
  private static RBlockCall findSchemaDefineCall(RFile file) {
    final List<RPsiStructureElement> statements = file.getStructureElements();
    for (RPsiElement statement : statements) {
      final RBlockCall blockCall;
      if (statement instanceof RBlockCall) {
        blockCall = ((RBlockCall)statement);
      } else {
        if (!(statement.getParent() instanceof RBlockCall)) {
          continue;
        }
        blockCall = ((RBlockCall)statement.getParent());
      }
      final String possibleCommand = blockCall.getCommand();
      if (possibleCommand != null && possibleCommand.endsWith(".define")) {
        return blockCall;
      }
    }
    return null;
  }

  private void parseSchemaDefinition(RBlockCall schemaDefinition) {
    final RCodeBlock codeBlock = schemaDefinition.getBlock();
    // The define block goes through the same MigrationCallable as migration methods, so its
    // create_table calls build the initial tables.
    new RubyPsiInterpreter(true).interpret(codeBlock, new MigrationCallable());
  }

  /**
   * Interprets the up method if both up and down are defined, otherwise the change method, otherwise a lone up method.
   * @param rClass migration class
   */
  private void parseMigrationClass(RClass rClass) {
    // If a method name appears more than once, the last definition found wins.
    List<RPsiStructureElement> elementList = rClass.getStructureElements();

    RMethod upMethod = null;
    RMethod downMethod = null;
    RMethod changeMethod = null;
    for (RPsiStructureElement element : elementList) {
      if (element instanceof RMethod) {
        final RMethod method = (RMethod)element;
        if ("up".equals(method.getName())) {
          upMethod = method;
        } else if ("down".equals(method.getName())) {
          downMethod = method;
        }
        if ("change".equals(method.getName())) {
          changeMethod = method;
        }
      }
    }

    // up is preferred when down is present too. Otherwise change is used, and a lone up without
    // down is used only when there is no change method.
    if (upMethod != null && downMethod != null) {
      parseMigrationMethod(upMethod);
    } else if (changeMethod != null) {
      parseMigrationMethod(changeMethod);
    } else if (upMethod != null) {
      parseMigrationMethod(upMethod);
    }
  }

  /**
   * Transaction call interpreter that just calls {@link org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments#interpretBlock()}.
   * @param call transaction call
   */
  private static void processTransactionCall(RCallArguments call) {
    call.interpretBlock();
  }

  /**
   * Interpreter that is used for processing migration method.
   * Calls processTransactionCall for nested calls and invokes
   * parseCreateTableCall method for definition of new table.
   */
  private class MigrationCallable implements PsiCallable {
    @Override
    public void processCall(RCallArguments arguments) {
      // Dispatches on the command name and ignores unknown commands. Column-level commands get a
      // ColumnCallParser with no table name, so the table name is read from the first argument.
      String command = arguments.getCommand();
      if (command.equals(CREATE_TABLE)) {
        parseCreateTableCall(arguments);
      } else if (command.equals("change_table")) {
        parseChangeTableCall(arguments);
      } else if (command.equals("rename_table")) {
        parseRenameTableCall(arguments);
      } else if (command.equals("add_column")) {
        parseColumnCall(new ColumnCallParser(arguments));
      } else if (command.equals("rename_column")) {
        parseRenameColumnCall(new ColumnCallParser(arguments));
      } else if (command.equals("remove_column") || command.equals("remove_columns")) {
        parseRemoveColumnCall(new ColumnCallParser(arguments));
      } else if (command.equals("change_column")) {
        parseChangeColumnCall(new ColumnCallParser(arguments));
      } else if (command.equals("transaction")) {
        processTransactionCall(arguments);
      }
    }
  }

  /**
   * Shared by the create_table and change_table blocks; tableName comes from the enclosing table
   * call.
   */
  private void processTableColumnCall(final String tableName, final String command, final RCallArguments arguments) {
    /* t.timestamps #=> created_at and updated_at */
    if ("timestamps".equals(command)) {
      // Both timestamp columns point at the same timestamps call element. Nothing is added if the
      // table is not in the map.
      TableDefinitionAndFields tableDefinitionAndFields = myTableToDefinitionAndFieldsMap.get(tableName);
      if (tableDefinitionAndFields != null) {
        tableDefinitionAndFields.addField(new MigrationField("created_at", "timestamp", arguments.getRCallElement()));
        tableDefinitionAndFields.addField(new MigrationField("updated_at", "timestamp", arguments.getRCallElement()));
      }
    } else if ("column".equals(command)) {
      // For t.column, both the name and the type come from the arguments, as in t.column :email,
      // :string.
      parseColumnCall(new ColumnCallParser(arguments).withTableName(tableName));
    } else if (ActiveRecordType.COLUMN_TYPES_SET.contains(command)) {
      // For a type-named call such as t.string :email, the command itself becomes the data type.
      // parseColumnCall reads one argument as the column name.
      parseColumnCall(new ColumnCallParser(arguments).withTableName(tableName).withDataType(command));
    }

    // {belongs_to,references} => reference_id and reference_type
    else if ("belongs_to".equals(command) || "references".equals(command)) {
      // Each leading symbol or string argument adds name_id as an integer. Processing stops at the
      // first argument of another kind, such as an options hash. For example, t.references :owner,
      // polymorphic: true adds owner_id and owner_type.
      for (int i = 0; i < arguments.getArguments().size(); i++) {
        final RPsiElement arg = arguments.getArguments().get(i);
        if (!(arg instanceof RSymbol || arg instanceof RBaseString)) {
          return;
        }
        String refName = arguments.evaluateArgument(i);
        if (refName != null) {
          final TableDefinitionAndFields tableDefinitionAndFields = myTableToDefinitionAndFieldsMap.get(tableName);
          if (tableDefinitionAndFields != null) {
            tableDefinitionAndFields.addField(new MigrationField(refName + "_id", "integer", arguments.getRCallElement()));
            if (arguments.getOptionValue("polymorphic") != null)
              tableDefinitionAndFields.addField(new MigrationField(refName + "_type", "string", arguments.getRCallElement()));
          }
        }
      }
    }
  }

  /**
   * Interpreter for the calls inside a create_table block. They are all about table columns.
   */
  private class TableCallable implements PsiCallable {
    /**
     * The table name is fixed when the create_table call is processed, and every call in the block
     * applies to it.
     */
    private final String myTableName;

    private TableCallable(String tableName) {
      myTableName = tableName;
    }

    @Override
    public void processCall(RCallArguments arguments) {
      final String command = arguments.getCommand();
      processTableColumnCall(myTableName, command, arguments);
    }

  }

  /**
   * Inside change_table, rename, remove and change get the table name preset, so their arguments
   * start at the column name. Any other call is handled as a column definition.
   */
  private class ChangeTableCallable implements PsiCallable {
    private final String myTableName;

    private ChangeTableCallable(String tableName) {
      myTableName = tableName;
    }

    @Override
    public void processCall(RCallArguments arguments) {
      final String command = arguments.getCommand();

      if ("rename".equals(command)) {
        parseRenameColumnCall(new ColumnCallParser(arguments).withTableName(myTableName));
      } else if ("remove".equals(command)) {
        parseRemoveColumnCall(new ColumnCallParser(arguments).withTableName(myTableName));
      } else if ("change".equals(command)) {
        parseChangeColumnCall(new ColumnCallParser(arguments).withTableName(myTableName));
      } else {
        processTableColumnCall(myTableName, command, arguments);
      }
    }

  }

  /**
   * Interprets method body. Goes deeply in case of transaction.
   * @param method migration method
   */
  private void parseMigrationMethod(RMethod method) {
    new RubyPsiInterpreter(true).interpret(method, new MigrationCallable());
  }

  /**
   * Processes create_table call. That is goes deeply and puts table fields into table information.
   * @param arguments create_table call
   */
  private void parseCreateTableCall(RCallArguments arguments) {
    // If the first argument cannot be evaluated to a name, the whole create_table block is
    // ignored.
    final String tableName = arguments.evaluateArgument(0);
    if (tableName != null) {
      initializeTable(tableName, arguments);
      arguments.interpretBlock(new TableCallable(tableName));
    }
  }

  private void initializeTable(String tableName, @NonNls RCallArguments args) {
    // The option id: false suppresses the primary key, and primary_key renames it; the default is
    // "id".
    final boolean skipPrimaryKey = "false".equals(args.getOptionValue("id"));
    final String primaryKeyName = args.getOptionValue("primary_key", "id");

    // When the table already exists, for example from both the schema and a migration, the
    // existing entry is kept and the new block's columns are appended to it.
    if (!myTableToDefinitionAndFieldsMap.containsKey(tableName)) {
      final TableDefinitionAndFields definitionAndFields = new TableDefinitionAndFields(args.getArguments().get(0));
      if (!skipPrimaryKey) {
        definitionAndFields.addField(new MigrationField(primaryKeyName, "integer", args.getRCallElement()));
      }
      myTableToDefinitionAndFieldsMap.put(tableName, definitionAndFields);
    }
  }

  /**
   * Processes rename_table call
   * @param arguments rename_table call
   */
  private void parseRenameTableCall(RCallArguments arguments) {
    // The same entry object moves to the new name. An unknown old name changes nothing, and an
    // existing entry under the new name is replaced.
    final String oldTableName = arguments.evaluateArgument(0);
    final String newTableName = arguments.evaluateArgument(1);
    if (oldTableName != null && newTableName != null) {
      final TableDefinitionAndFields definition = myTableToDefinitionAndFieldsMap.get(oldTableName);
      if (definition != null) {
        myTableToDefinitionAndFieldsMap.remove(oldTableName);
        myTableToDefinitionAndFieldsMap.put(newTableName, definition);
      }
    }
  }

  /**
   * Process change_table and starts processing its inner block over {@link #processTableColumnCall(String, String, org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments)}
   * @param args change_table call element
   */
  private void parseChangeTableCall(RCallArguments args) {
    final String tableName = args.evaluateArgument(0);
    if (tableName != null) {
      args.interpretBlock(new ChangeTableCallable(tableName));
    }
  }

  /**
   * Processes a column definition call: add_column, or a column call inside a table block.
   * @param parser column call parser
   */
  private void parseColumnCall(ColumnCallParser parser) {
    // Argument order matters because the parser uses one cursor. For add_column :users, :email,
    // :string the values are table users, name email, type string. With a preset table and type,
    // as in t.string :email, only the name is read.
    final String tableName = parser.getTableName();
    final TableDefinitionAndFields tableDefinitionAndFields = myTableToDefinitionAndFieldsMap.get(tableName);
    if (tableDefinitionAndFields == null) {
      return;
    }
    final String name = parser.nextArgument();
    final String dataType = parser.getDataType();

    tableDefinitionAndFields.addField(new MigrationField(name, dataType, parser.getCall()));
  }

  /**
   * For example, rename_column :users, :old, :new or, in change_table, t.rename :old, :new. The
   * field object is kept, and the call is recorded as another declaration.
   */
  private void parseRenameColumnCall(ColumnCallParser parser) {
    final String tableName = parser.getTableName();
    final String oldName = parser.nextArgument();
    final String newName = parser.nextArgument();

    final MigrationField field = findField(tableName, oldName);
    if (field != null) {
      field.setName(newName);
      field.addDeclaration(parser.getCall());
    }
  }

  /**
   * Removes the first field matching each evaluated argument in turn, so remove_columns :users,
   * :a, :b drops both. It edits the live list returned by getFields.
   */
  private void parseRemoveColumnCall(ColumnCallParser parser) {
    final String tableName = parser.getTableName();
    final TableDefinitionAndFields tableDefinitionAndFields = myTableToDefinitionAndFieldsMap.get(tableName);
    List<MigrationField> fieldList = tableDefinitionAndFields != null ? tableDefinitionAndFields.getFields() : null;
    if (fieldList != null) {
      String name = parser.nextArgument();
      while (name != null) {
        final Iterator<MigrationField> iterator = fieldList.iterator();
        while (iterator.hasNext()) {
          MigrationField field = iterator.next();
          if (Comparing.equal(field.getName(), name)) {
            iterator.remove();
            break;
          }
        }
        name = parser.nextArgument();
      }
    } else {
      LOG.info("Could not find list of fields for table " + tableName);
    }
  }

  /**
   * For example, change_column :users, :age, :string sets the type to "string". Any further
   * arguments, such as options, are not read.
   */
  private void parseChangeColumnCall(ColumnCallParser parser) {
    final String tableName = parser.getTableName();
    final String columnName = parser.nextArgument();
    final String dataType = parser.nextArgument();
    final MigrationField field = findField(tableName, columnName);
    if (field != null) {
      field.setDataType(dataType);
      field.addDeclaration(parser.getCall());
    }
  }

  @Nullable
  private MigrationField findField(String tableName, String name) {
    // A null column name, for example an argument that could not be evaluated, gives null without
    // touching the map.
    if (name == null) {
      return null;
    }
    final TableDefinitionAndFields tableDefinitionAndFields = myTableToDefinitionAndFieldsMap.get(tableName);
    if (tableDefinitionAndFields != null) {
      return tableDefinitionAndFields.findFieldByName(name);
    }
    LOG.info("Could not find list of fields for table " + tableName);
    return null;
  }

  /**
   * Parser for add_column, change_column, remove_column method calls
   */
  private static class ColumnCallParser {
    /**
     * myArgIndex is one cursor shared by getTableName, getDataType and nextArgument. The order of
     * those calls decides which argument each one reads.
     */
    private int myArgIndex = 0;
    private String myTableName;
    private final RCallArguments myArguments;
    private String myDataType;

    private ColumnCallParser(RCallArguments arguments) {
      myArguments = arguments;
    }

    ColumnCallParser withTableName(String tableName) {
      myTableName = tableName;
      return this;
    }

    ColumnCallParser withDataType(String dataType) {
      myDataType = dataType;
      return this;
    }

    public PsiElement getCall() {
      return myArguments.getRCallElement();
    }

    @Nullable
    String getTableName() {
      // When no table name was preset, this consumes the next argument, so it must be called
      // before the column name is read.
      if (myTableName != null) {
        return myTableName;
      }
      return nextArgument();
    }

    @Nullable
    String getDataType() {
      if (myDataType != null) {
        return myDataType;
      }
      return nextArgument();
    }

    @Nullable
    private String nextArgument() {
      // Post-increment: each call evaluates the current position and then moves past it.
      return myArguments.evaluateArgument(myArgIndex++);
    }
  }

  /**
   * Returns collection of migrations fields for the given table or null if no such table is defined
   * @param tableName table name
   * @return collection of fields or null
   */
  @Nullable
  public Collection<MigrationField> getFieldsByTableName(String tableName) {
    // May trigger a full parse on first use, and gives null when the table, or the whole map, is
    // unknown.
    return getFieldsFromMap(tableName, ensureTableMapLoaded());
  }

  @Nullable
  public PsiElement getTableDef(@NotNull String tableName) {
    return getTableDefFromMap(tableName, ensureTableMapLoaded());
  }

  
  @Nullable
  private static Collection<MigrationField> getFieldsFromMap(String tableName, Map<String, TableDefinitionAndFields> map) {
    if (map == null) {
      return null;
    }
    TableDefinitionAndFields tableDefinitionAndFields = map.get(tableName);
    if (tableDefinitionAndFields == null) {
      return null;
    }
    // Gives the caller a copy, so changes to it do not alter the stored field list.
    return new ArrayList<MigrationField>(tableDefinitionAndFields.getFields());
  }

  @Nullable
  private static PsiElement getTableDefFromMap(String tableName, Map<String, TableDefinitionAndFields> map) {
    if (map == null) {
      return null;
    }
    TableDefinitionAndFields tableDefinitionAndFields = map.get(tableName);
    return tableDefinitionAndFields != null ? tableDefinitionAndFields.getTableDef() : null;
  }

  /**
   * The null check happens under the monitor but the parse runs outside it, since the parse takes
   * the monitor itself. The result can still be null when no db folder exists or the reparse
   * stopped on an uncommitted document.
   */
  private Map<String, TableDefinitionAndFields> ensureTableMapLoaded() {
    final boolean performUpdate;
    synchronized (this) {
      performUpdate = myTableToDefinitionAndFieldsMap == null;
    }
    if (performUpdate) {
      if (myInitialized) {
        reparseMigrations();
      } else {
        parseAllMigrations();
      }
    }
    synchronized (this) {
      return myTableToDefinitionAndFieldsMap;
    }
   }

  /**
   * Gives the live map rather than a copy; a later reparse swaps in a new map instead of changing
   * this one.
   */
  public Map<String, TableDefinitionAndFields> getTable2FieldsMap() {
    return ensureTableMapLoaded();
  }

  /**
   * Returns full table names set
   * @return table names set
   * @see #getFieldsByTableName(String)
   */
  @NotNull
  public String[] getAllTables() {
    // When nothing has been parsed, an empty array is given instead of null.
    final Map<String, TableDefinitionAndFields> fieldsMap = ensureTableMapLoaded();
    if (fieldsMap == null) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }

    final Set<String> tables = fieldsMap.keySet();
    return ArrayUtilRt.toStringArray(tables);
  }

  public boolean containsTable(@Nullable String tableName) {
    if (tableName == null) {
      return false;
    }
    final Map<String, TableDefinitionAndFields> fieldsMap = ensureTableMapLoaded();
    return fieldsMap != null && fieldsMap.keySet().contains(tableName);
  }

  public Map<String, MigrationField> getFieldMap(String tableName) {
    // Keyed by column name; if two fields share a name, the later one in the list overwrites the
    // earlier. A null table name gives an empty map.
    final Map<String, MigrationField> result = new HashMap<String, MigrationField>();
    if (tableName != null) {
      final Map<String, TableDefinitionAndFields> fieldsMap = ensureTableMapLoaded();
      final TableDefinitionAndFields tableDefinitionAndFields = fieldsMap != null ? fieldsMap.get(tableName) : null;
      final List<MigrationField> list = tableDefinitionAndFields != null ? tableDefinitionAndFields.getFields() : null;
      if (list != null) {
        for (MigrationField field : list) {
          result.put(field.getName(), field);
        }
      }
    }
    return result;
  }

  public interface MigrationListener {
    /**
     * Fires when migration parsing is complete, even if no domain model changes occur.
     * @param module for which module migrations changed
     */
    void migrationsChanged(Module module);
  }

  /**
   * Holds one table's columns in declaration order. The create_table call is held through a smart
   * pointer so it can be resolved after PSI changes.
   */
  public static class TableDefinitionAndFields {
    private final List<MigrationField> myFields;
    private final SmartPsiElementPointer myDefinitionCall;

    public TableDefinitionAndFields(@NotNull RPsiElement createTableCall) {
      myFields = new ArrayList<MigrationField>();
      myDefinitionCall = MigrationField.createPointerFor(createTableCall);
    }

    public void addField(@NotNull MigrationField migrationField) {
      myFields.add(migrationField);
    }

    @Nullable
    public MigrationField findFieldByName(@NotNull String name) {
      // myFields is assigned in the constructor, so this check always passes. The first field with
      // the given name is returned.
      if (myFields != null) {
        for (MigrationField field : myFields) {
          if (name.equals(field.getName())) {
            return field;
          }
        }
      }
      return null;
    }

    @NotNull
    public List<MigrationField> getFields() {
      // Gives the live list; parseRemoveColumnCall removes entries from it directly.
      return myFields;
    }

    @Nullable
    public PsiElement getTableDef() {
      // Null once the pointed-to call no longer exists.
      return myDefinitionCall.getElement();
    }
  }

  @Nullable
  private VirtualFile findMigrationDirectory() {
    // refreshAndFindFileByUrl refreshes the virtual file system first, so a newly created folder
    // is found. A path that is not a directory gives null.
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
    if (paths == null) {
      return null;
    }
    final String migrationsRootURL = paths.getMigrationsRootURL();
    final VirtualFile migrationsRoot = VirtualFileManager.getInstance().refreshAndFindFileByUrl(migrationsRootURL);
    if (migrationsRoot == null || !migrationsRoot.isDirectory()) {
      return null;
    }
    return migrationsRoot;
  }

  @Nullable
  private VirtualFile findSchemaFile() {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
    if (paths == null) {
      return null;
    }
    String schemaUrl = StandardRailsPaths.buildDBSchemaUrl(paths.getRailsApplicationHomeURL());
    VirtualFile schemaFile = VirtualFileManager.getInstance().refreshAndFindFileByUrl(schemaUrl);

    if (schemaFile != null) {
      if (FileTypeRegistry.getInstance().isFileOfType(schemaFile, RubyFileType.RUBY)) {
        return schemaFile;
      }
    }
    return null;
  }

  @Nullable
  private PsiDirectory findDbRoot() {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
    if (paths == null) {
      return null;
    }
    String dbRootUrl = StandardRailsPaths.buildDBFolderUrl(paths.getRailsApplicationHomeURL());
    VirtualFile dbRootFile = VirtualFileManager.getInstance().refreshAndFindFileByUrl(dbRootUrl);

    if (dbRootFile != null) {
      final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
      return psiManager.findDirectory(dbRootFile);
    }
    return null;
  }
}
