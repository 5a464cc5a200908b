/*
 * Declares the contract that Rails view nodes implement for sorting, deletion and "New" action
 * preselection, plus helpers that run tree-building code under a read action. SortInfo pairs a
 * weight with two type-sort weights, one used when sorting by type and one otherwise. The helpers
 * turn an aborted read action and an IndexNotReadyException into ProcessCanceledException, so
 * callers deal with a single cancellation signal.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RailsNodeDescriptor {

  /**
   * Type-sort ids shared by the SortInfo constants: 2 for folders, 5 for classes, 10 for methods,
   * 15 for files.
   */
  int FOLDER_SORT_TYPE_ID = 2;
  int CLASS_SORT_TYPE_ID = 5;
  int METHOD_SORT_TYPE_ID = 10;
  int FILE_SORT_TYPE_ID = 15;

  @Nullable
  @NonNls
  Condition<AnAction> getPreselectNewActionCondition();

  @NotNull
  SortInfo getSortInformation();

  boolean canDelete();


  /**
   * On the dispatch thread the runnable runs directly. Elsewhere it runs in a read action that
   * gives way to write actions, and a false result, meaning it was aborted, becomes a
   * ProcessCanceledException.
   */
  static void runSafeReadActionOrCancel(@NotNull Runnable r) {
    try {
      if (ApplicationManager.getApplication().isDispatchThread()) {
        r.run();
      }
      else {
        if (!ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(r)) {
          throw new ProcessCanceledException();
        }
      }
    }
    catch (IndexNotReadyException e) {
      throw new ProcessCanceledException();
    }
  }

  static <T> T  runSafeReadActionOrCancel(@NotNull Computable<T> c) {
    // A Ref carries the value out of the Runnable; on cancellation the exception propagates
    // instead of a value being returned.
    Ref<T> result = Ref.create();
    runSafeReadActionOrCancel(() -> result.set(c.compute()));
    return result.get();
  }

  enum SortInfo {
    // alphabetic
    PRIMARY_NODE_NODE(-1, Integer.MAX_VALUE),
    DEFAULT_NODE(0, Integer.MAX_VALUE),

    // special
    FOLDER(200, FOLDER_SORT_TYPE_ID),
    MIGRATION_FILE(480, FILE_SORT_TYPE_ID),
    FILE(500, FILE_SORT_TYPE_ID),
    CLASS(0, CLASS_SORT_TYPE_ID),
    METHOD(0, METHOD_SORT_TYPE_ID),

    // top-level folders
    APPLICATION_FOLDER(10, FOLDER_SORT_TYPE_ID),
    CONTROLLERS_FOLDER(20, FOLDER_SORT_TYPE_ID),
    ASSETS_FOLDER(25, FOLDER_SORT_TYPE_ID),
    MODELS_FOLDER(30, FOLDER_SORT_TYPE_ID),
    CHANNELS_FOLDER(35, FOLDER_SORT_TYPE_ID),
    APP_FOLDER(37, FOLDER_SORT_TYPE_ID),
    CONFIG_FOLDER(40, FOLDER_SORT_TYPE_ID),
    HELPERS_PARTIAL_FOLDER(50, FOLDER_SORT_TYPE_ID),
    LAYOUTS_FOLDER(60, FOLDER_SORT_TYPE_ID),
    SHARED_PARTIALS_FOLDER(61, FOLDER_SORT_TYPE_ID),
    VIEWS_PARTIAL_FOLDER(70, FOLDER_SORT_TYPE_ID),
    LIB_FOLDER(80, FOLDER_SORT_TYPE_ID),
    PUBLIC_FOLDER(81, FOLDER_SORT_TYPE_ID),
    TEST_UNIT_TESTS_FOLDER(90, FOLDER_SORT_TYPE_ID),
    RSPEC_TESTS_FOLDER(100, FOLDER_SORT_TYPE_ID),
    VENDOR_FOLDER(150, FOLDER_SORT_TYPE_ID),

    // assets folders
    ASSETS_IMAGES_FOLDER(60, FOLDER_SORT_TYPE_ID),
    ASSETS_STYLESHEETS_FOLDER(80, FOLDER_SORT_TYPE_ID),
    ASSETS_JS_FOLDER(100, FOLDER_SORT_TYPE_ID),
    ASSETS_CUSTOM_FOLDER(120, FOLDER_SORT_TYPE_ID),
    ASSETS_DEFAULT_FOLDER(150, FOLDER_SORT_TYPE_ID),

    // content files in subfolders
    CONTROLLER(CLASS.getWeight(), CLASS_SORT_TYPE_ID, 3),
    HELPER(0, CLASS_SORT_TYPE_ID + 1),
    PARTIALS_FOLDER(0, CLASS_SORT_TYPE_ID + 2),
    ACTION(METHOD.getWeight(), METHOD_SORT_TYPE_ID, 8),
    VIEW(METHOD.getWeight(), METHOD_SORT_TYPE_ID, 9),
    MIGRATIONS_FOLDER(0, 1),
    MODEL_CLASS(CLASS.getWeight(), CLASS_SORT_TYPE_ID, 4),
    DB_SCHEMA(0, METHOD_SORT_TYPE_ID),
    DB_FIELD(0, 1),
    /**
     * Reads DB_FIELD, which is declared earlier and so already initialised: weight 0, common type
     * weight 1, by-type weight 20.
     */
    DB_ASSOCIATION(DB_FIELD.getWeight(), DB_FIELD.getTypeSortWeight(false), 20),
    ;


    private final int myWeight;
    private final int myTypeSortWeight_Common;
    private final int myTypeSortWeight_ByType;

    SortInfo(final int weight, final int typeSortWeight_Common,  final int typeSortWeight_ByType) {

      myWeight = weight;
      myTypeSortWeight_Common = typeSortWeight_Common;
      myTypeSortWeight_ByType = typeSortWeight_ByType;
    }

    SortInfo(final int weight, final int typeSortWeight) {
      // Uses the same type weight for both sort modes.
      this(weight, typeSortWeight, typeSortWeight);
    }

    SortInfo(final int weight) {
      // Type weight 0 in both sort modes.
      this(weight, 0);
    }

    public int getWeight() {
      return myWeight;
    }

    public int getTypeSortWeight(boolean sortByType) {
      // For CONTROLLER, true gives 3 and false gives 5.
      return sortByType ? myTypeSortWeight_ByType : myTypeSortWeight_Common;
    }
  }
}
