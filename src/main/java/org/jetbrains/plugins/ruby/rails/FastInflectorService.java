/*
 * Turns Ruby-style names into singular, plural, class and table forms by running words through
 * ordered rule lists read from Rails inflection code. The first singularize or pluralize call
 * after creation or clearCaches empties the rules and rebuilds them from the activesupport gem's
 * inflections.rb, then the module's Rails environment file, then the app's
 * initializers/inflections.rb. Each rule is prepended, so rules loaded later are tried first.
 * inflect returns a word unchanged if it ends in an uncountable; otherwise it applies the first
 * rule that changes it. Results are memoized in the base class caches, which are cleared together
 * with the loaded flag.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.JoniUtil;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.joni.Regex;

public class FastInflectorService extends InflectorService {
  /**
   * Rules as (pattern, replacement) pairs, newest first; the pattern is either a literal String or
   * a compiled joni Regex. Copy-on-write lists let inflect iterate a stable snapshot while a
   * reload prepends or clears rules.
   */
  protected final List<Pair<Object, String>> mySingulars = new CopyOnWriteArrayList<Pair<Object, String>>();
  protected final List<Pair<Object, String>> myPlurals = new CopyOnWriteArrayList<Pair<Object, String>>();
  /**
   * Words that inflect returns unchanged when a word ends with one of them; an entry is dropped
   * again when a later plural, singular or irregular rule names the same word.
   */
  protected final Set<String> myUncountables = ContainerUtil.newConcurrentSet();
  /**
   * Set only after every rule source has been read, and reset by clearCaches, so the next
   * singularize or pluralize call rebuilds the rule lists.
   */
  private volatile boolean myExceptionsLoaded;

  public FastInflectorService(Module module) {
    super(module);
  }


  @Override
  public boolean isInflectorAvailable() {
    return true;
  }

  @Override
  @Nullable
  public String classify(@Nullable String underscore) {
    if (underscore == null) return null;
    String classified = myClassifyCache.get(underscore);
    if (classified != null) return classified;
    // The greedy pattern drops everything up to the last dot, so "admin.line_items" becomes
    // "line_items" before it is singularized and camel-cased.
    String value = NamingConventions.toCamelCase(singularize(underscore.replaceAll(".*\\.", "")));
    myClassifyCache.put(underscore, value);
    return value;
  }

  @Override
  @Nullable
  public String tableize(@Nullable String studly) {
    if (studly == null) return null;
    String tableized = myTableizeCache.get(studly);
    if (tableized != null) return tableized;
    // Steps run in the reverse order of classify: "LineItem" is first underscored to "line_item",
    // then pluralized by the rule lists.
    String value = pluralize(NamingConventions.toUnderscoreCase(studly));
    myTableizeCache.put(studly, value);
    return value;
  }

  @Override
  @Nullable
  public String singularize(@Nullable String word) {
    if (word == null) return null;
    String singular = mySingularizeCache.get(word);
    // A cache hit skips rule loading entirely; the cache is emptied whenever the loaded flag is
    // reset, so a hit never outlives the rules it came from.
    if (singular != null) return singular;

    // Must run before inflect so the rule lists are populated; once they are loaded it returns at
    // once.
    updateInflectionExceptions();
    String value = inflect(word, mySingulars);
    mySingularizeCache.put(word, value);
    return value;
  }

  @Override
  @Nullable
  public String pluralize(@Nullable String word) {
    if (word == null) return null;
    String plural = myPluralizeCache.get(word);
    if (plural != null) return plural;

    updateInflectionExceptions();
    String value = inflect(word, myPlurals);
    myPluralizeCache.put(word, value);
    return value;
  }

  @NotNull
  private String inflect(@NotNull String word, @NotNull List<Pair<Object, String>> inflections) {
    // An empty word has nothing to match and is returned as is.
    if (StringUtil.isEmpty(word)) return word;

    for (String unc : myUncountables) {
      // The \b and \Z anchors require the uncountable to end the word at a word boundary, so an
      // uncountable "sheep" keeps "sheep" but not "sheepdog"; the uncountable text goes into the
      // pattern as stored.
      if (JoniUtil.search(JoniUtil.regex("\\b" + unc + "\\Z", 1), word)) {
        return word;
      }
    }

    // Rules are tried newest first and the first one that changes the word wins.
    for (Pair<Object, String> s : inflections) {
      String gsub;
      Object key = s.first;
      String value = s.second;
      if (key instanceof String) {
        // A literal key replaces every occurrence anywhere in the word, not just a suffix; a word
        // without it yields null so the next rule is tried.
        gsub = word.contains((String)key) ? word.replace((String)key, value) : null;
      }
      else {
        // The language level comes from the module's Ruby SDK and is looked up again for every
        // regex rule tried.
        LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(RModuleUtil.getInstance().findRubySdkForModule(myModule));
        gsub = JoniUtil.gsubBang(word, (Regex)key, value, languageLevel);
      }
      // A null result means no substitution happened, so the loop moves on to the next rule.
      if (gsub != null) return gsub;
    }
    return word;
  }

  @Override
  protected boolean uncountable(String word) {
    // Returns false when the word was already uncountable.
    return myUncountables.add(word);
  }

  @Override
  protected void plural(RPsiElement k, RPsiElement v) {
    addInflection(k, v, myPlurals);
  }

  @Override
  protected void singular(RPsiElement k, RPsiElement v) {
    addInflection(k, v, mySingulars);
  }

  private void addInflection(RPsiElement k, RPsiElement v, List<Pair<Object, String>> inflections) {
    // Making the words countable again keeps the uncountable check in inflect from shadowing the
    // new rule; a regex key has no plain word to remove.
    if (!(k instanceof RRegexpLiteral)) {
      myUncountables.remove(TextUtil.removeQuoting(k.getText()));
    }
    myUncountables.remove(TextUtil.removeQuoting(v.getText()));
    // Prepending puts the rule ahead of everything loaded before it.
    inflections.add(0, Pair.create(createRegex(k), TextUtil.removeQuoting(v.getText())));
  }

  private static Object createRegex(RPsiElement k) {
    if (k instanceof RRegexpLiteral) {
      return JoniUtil.regex((RRegexpLiteral)k);
    }
    return TextUtil.removeQuoting(k.getText());
  }

  @Override
  protected void irregular(RPsiElement k, RPsiElement v) {
    String singular = TextUtil.removeQuoting(k.getText());
    String plural = TextUtil.removeQuoting(v.getText());
    // Both words need at least one character, because the first character is handled separately
    // below.
    if (StringUtil.isEmpty(singular) || StringUtil.isEmpty(plural)) {
      return;
    }

    myUncountables.remove(singular);
    myUncountables.remove(plural);
    // When the first letters agree ignoring case, the matched first letter is captured and reused
    // via \1; e.g. person/people adds plural rules (p)erson$ and (p)eople$, both mapping to
    // \1eople so an already plural word stays plural, and the singular rule (p)eople$ mapping to
    // \1erson.
    if (Character.toUpperCase(singular.charAt(0)) == Character.toUpperCase(plural.charAt(0))) {
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex("(" + singular.charAt(0) + ")" + singular.substring(1) + "$", 1), "\\1" + plural.substring(1)));
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex("(" + plural.charAt(0) + ")" + plural.substring(1) + "$", 1), "\\1" + plural.substring(1)));
      mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex("(" + plural.charAt(0) + ")" + plural.substring(1) + "$", 1), "\\1" + singular.substring(1)));
    }
    else {
      // When the first letters differ, each casing of the first letter gets its own rule, with the
      // rest of the word matched case-insensitively through (?i); e.g. cow/kine maps "Cow" to
      // "Kine" and "cow" to "kine", and the plural forms map to themselves.
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(singular.charAt(0)) + "(?i)" + singular.substring(1) + "$"), Character.toUpperCase(plural.charAt(0)) + plural.substring(1)));
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(singular.charAt(0)) + "(?i)" + singular.substring(1) + "$"), Character.toLowerCase(plural.charAt(0)) + plural.substring(1)));
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(plural.charAt(0)) + "(?i)" + plural.substring(1) + "$"), Character.toUpperCase(plural.charAt(0)) + plural.substring(1)));
      myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(plural.charAt(0)) + "(?i)" + plural.substring(1) + "$"), Character.toLowerCase(plural.charAt(0)) + plural.substring(1)));
      mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(plural.charAt(0)) + "(?i)" + plural.substring(1) + "$"), Character.toUpperCase(singular.charAt(0)) + singular.substring(1)));
      mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(plural.charAt(0)) + "(?i)" + plural.substring(1) + "$"), Character.toLowerCase(singular.charAt(0)) + singular.substring(1)));
    }
  }

  @Override
  public void clearCaches() {
    // Resetting the flag before clearing the caches means the next lookup both recomputes its
    // result and reloads the rules from the edited files.
    myExceptionsLoaded = false;
    super.clearCaches();
  }

  @Override
  protected void clearExceptions() {
    mySingulars.clear();
    myPlurals.clear();
    myUncountables.clear();
  }

  protected void updateInflectionExceptions() {
    if (myExceptionsLoaded) return;

    // Each source prepends its rules, so this order gives the app initializer priority over the
    // environment file, and both over ActiveSupport's defaults; a clear call in a later file wipes
    // what the earlier ones loaded.
    clearExceptions();
    loadBaseInflections();
    updateInflectionExceptions(RailsUtil.getEnvironment(myModule));
    updateInflectionExceptions(getInflections(myModule, myApp));
    // Set last, so if loading throws, the flag stays false and the load is retried on the next
    // call.
    myExceptionsLoaded = true;
  }

  private void loadBaseInflections() {
    // Without the activesupport gem or its active_support/inflections.rb, no default rules are
    // loaded and only the app's own rules apply.
    GemInfo activeSupport = GemSearchUtil.findGem(myModule, "activesupport");
    if (activeSupport == null) return;

    final VirtualFile lib = activeSupport.getLibFolder();
    final VirtualFile inflectorFile = lib != null ? lib.findFileByRelativePath("active_support/inflections.rb") : null;
    if (inflectorFile == null) return;

    // PSI is read inside a read action, and only the first module in the file is interpreted.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        final PsiFile psiFile = PsiManager.getInstance(myModule.getProject()).findFile(inflectorFile);
        final RModule module = RContainerUtil.getFirstModuleInFile(psiFile);
        if (module != null) {
          loadInflectionExceptions(module);
        }
      }
    });
  }
}
