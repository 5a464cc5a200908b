/*
 * Counts hash keys by text: subclasses decide which elements they accept and which text identifies
 * them, and put and get use that text as the map key.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import gnu.trove.TObjectIntHashMap;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class RubyHashTypeChecker {
  public TObjectIntHashMap<String> map = new TObjectIntHashMap();

  public void put(RPsiElement element) {
    final String keyText = getElementText(element);
    if (map.containsKey(keyText)) {
     map.put(keyText, map.get(keyText) + 1);
    } else {
      map.put(keyText, 1);
    }
  }

  public int get(RPsiElement element) {
    // A text never put gives 0 from the Trove map, so an unseen key never counts as a duplicate.
    return map.get(getElementText(element));
  }
  
  public void clear() {
    map.clear();
  }

  protected RubyHashTypeChecker() {
  }

  public abstract boolean isInstance(RPsiElement element);

  public abstract String getElementText(RPsiElement element);

}
