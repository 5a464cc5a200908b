// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesOptions.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;

import java.util.Objects;

/** What find usages looks for, and where. */
public class FindUsagesOptions implements Cloneable {
  public SearchScope searchScope;
  public boolean isSearchForTextOccurrences = true;
  public boolean isUsages;
  /** Word searches that a handler asks for; run after its own search. */
  public SearchRequestCollector fastTrack = new SearchRequestCollector();

  /** Searches the whole project. */
  public FindUsagesOptions(Project project) {
    // Always the project scope here; the platform's constructor starts from the scope set as
    // default in the find settings.
    this(GlobalSearchScope.projectScope(project));
  }

  public FindUsagesOptions(SearchScope searchScope) {
    this.searchScope = searchScope;
  }

  @Override
  public FindUsagesOptions clone() {
    try {
      return (FindUsagesOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FindUsagesOptions that = (FindUsagesOptions)o;
    return isUsages == that.isUsages && isSearchForTextOccurrences == that.isSearchForTextOccurrences
           && Objects.equals(searchScope, that.searchScope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(isUsages, isSearchForTextOccurrences);
  }
}
