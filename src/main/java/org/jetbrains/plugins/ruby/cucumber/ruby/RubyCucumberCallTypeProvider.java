/*
 * Registers with the Ruby call-type registry the method calls that define Cucumber steps, so the
 * Ruby plugin can recognise them. Each string in the keyword table becomes one
 * RubyCucumberCallType, and a single CucumberParameterTypeCallType is added after them for
 * parameter type declarations.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

public class RubyCucumberCallTypeProvider implements RubyCallTypeProvider {

  @NonNls
  static final String STEP = "step";

  /**
   * Gherkin step keywords in many spoken languages, such as "Given", "Angenommen" or "Dado", plus
   * the "*" wildcard keyword. A Ruby call whose method name is one of these strings is treated as
   * a step definition. Keywords that end in a space or apostrophe are stored without it, as in
   * "Lorsqu'". To support another keyword, add it here; it is registered on the next call to
   * registerCallTypes.
   */
  private static final String[] STEP_DEFINITION_CALLS = {
    "Дадено", "Atès", "І", "Kuid",
    "عندما", "אז", "Siis", "그리고", "I CAN HAZ", "Dengan", "కాని",
    "Gegeben seien", "Тоді", "А", "假如", "もし", "那么",
    "Atunci", "mä", "Допустим", "И", "Then", "بفرض", "هنگامی", "Δεδομένου", "조건",
    "Kui", "Biết", "Diberi", "Youse know when youse got", "Avast!", "Kun", "Тогда", "*",
    "ಮತ್ತು", "Tetapi", "Коли", "an", "ただし", "AN", "Maka", "Dadas", "Sed",
    "మరియు", "7", "Entao", "假定", "wann", "Dati fiind",
    "किन्तु", "A", "Ac", "Ond", "E", "و", "Potom",
    "Zatati", "I", "ならば", "Ak", "Tha", "Etant donnée", "An", "Та", "Y'know", "Etant données",
    "Όταν", "Kada", "Buh", "并且", "Þegar", "Y", "То", "假设", "Ва",
    "하지만", "Etant donnés", "Dados", "But", "BUT", "a", "Zakładając", "Niin", "\u04d8\u0433\u04d9\u0440",
    "Zadato", "यदि", "آنگاه", "那麼", "Zadate", "Bet", "Then y'all", "Se", "Tha the", "Si", "Pak", "متى", "กำหนดให้",
    "चूंकि", "Soit", "ਤਦ", "Diyelim ki", "אזי", "Thurh", "तब", "Cho", "Pryd", "Khi", "कदा", "Jeśli",
    "Onda", "Агар", "และ", "Әмма", "अगर", "और", "Wtedy", "ਜਦੋਂ", "De",
    "Given y'all", "그러면", "Yeah nah", "並且", "เมื่อ", "Do",
    "Cand", "But y'all", "Һәм", "Τότε", "Нәтиҗәдә", "Aber", "Allora", "\u0ca8\u0cbf\u0cd5\u0ca1\u0cbf\u0ca6", "Αλλά", "しかし",
    "Un", "Ef", "Maar", "Akkor", "Если", "Donada", "Ketika", "Entonces",
    "En", "Eeldades", "ดังนั้น", "Und", "És", "Şi",
    "假設", "Припустимо, що", "Stel",
    "Et", "Ve", "Лекин", "dann", "Când", "Keď", "Дано", "Thì",
    "När", "К тому же", "तदा", "Lorsqu'", "แต่",
    "단", "Припустимо", "Étant donné", "Så", "Let go and haul", "Och",
    "וגם", "Når", "Donitaĵo", "Ðurh", "Әйтик",
    "तथा", "اما", "Aleshores", "בהינתן", "And y'all", "Alors", "Jeżeli",
    "Anrhegedig a", "Вә", "Wenn", "Gegeben sei", "Aye", "When y'all", "ಆದರೆ",
    "Da\u0163i fiind", "ನಂತರ", "Ha", "Бирок", "Gdy", "Amennyiben",
    "ਜਿਵੇਂ ਕਿ", "Pokud", "Lorsque", "Gitt", "만약", "만일",
    "前提", "Fakat", "Kiedy", "Wun", "Pero",
    "It's just unbelievable", "Когато", "Dann", "Mas",
    "Duota", "WEN", "Þa þe",
    "Þa", "पर", "Аммо", "Given",
    "ਪਰ", "Ir", "Và", "awer",
    "اذاً", "ਅਤੇ", "O zaman",
    "Και", "Și", "Étant données",
    "ಸ್ಥಿತಿಯನ್ನು", "当", "먼저", "Ja", "Givun", "Quan",
    "Youse know like when", "Oraz",
    "But at the end of the day I reckon", "A zároveň",
    "Также", "同时", "Tapi", "Али", "Donat", "Але",
    "ਜੇਕਰ", "Etant donné", "Quando", "Mutta",
    "A také", "Dat fiind", "Dan", "When", "Dar", "Онда", "Tad", "當",
    "ఈ పరిస్థితిలో", "Kemudian", "Givet", "ثم", "Ale", "Za předpokladu",
    "Když", "Ali", "かつ", "Tak", "Da\u021bi fiind", "而且", "Унда",
    "Als", "A tiež", "Atesa", "כאשר", "Gangway!", "जब", "Кад",
    "\u00d0a", "Ama", "А також", "Bagi", "但是", "Zadani", "Нехай",
    "Pokiaľ", "با فرض", "Þurh", "Задато", "Kad",
    "Cal", "Però", "Kai", "Ma", "Angenommen",
    "Kaj", "Задате", "And", "Задати", "Якщо",
    "Men", "同時", "Za predpokladu", "Blimey!", "لكن",
    "Quand", "Када", "Когда", "Но",
    "Étant donnés", "Þá", "परन्तु", "Dado", "Majd",
    "Zadan", "Gegeven", "Amikor", "Too right", "Yna",
    "Adott", "Nhưng", "Étant donnée", "Пусть", "A taktiež",
    "但し", "అప్పుడు", "Zadano", "Dun", "Date fiind",
    "Mając", "ugeholl", "Cando", "Entón", "చెప్పబడినది",
    "Eğer ki", "Data", "DEN", "Tada", "אבל", "Date",
    "Den youse gotta", "Logo", "Dati", "Apabila", "Então",
    "Og", "Dato", "Cuando", "Oletetaan", "Dada", "Mais", "Ða ðe", "\u041b\u04d9\u043a\u0438\u043d"
  };

  /**
   * Called by the registry that is passed in. It registers one call type per keyword entry, so the
   * registry holds as many Cucumber step call types as the array has entries, and then one
   * parameter type call type.
   */
  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    for (final String stepDefinitionName : STEP_DEFINITION_CALLS) {
      // Each call type is built from the exact keyword text, so matching depends on case and
      // spacing, and "Then" and "THEN" would be separate entries.
      registry.registerCallType(new RubyCucumberCallType(stepDefinitionName));
    }
    
    //register Parameter Type
    registry.registerCallTypes(new CucumberParameterTypeCallType());
  }
}
