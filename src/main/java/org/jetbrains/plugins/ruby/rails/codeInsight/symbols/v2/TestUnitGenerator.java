package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс для генератора тестов, использующих гем {@code test-unit}.
 */
interface TestUnitGenerator extends TestGenerator {
    /** Имя гема test-unit. */
    @Deprecated
    public static final String TEST_UNIT_GEM_NAME = "test-unit";
    /** Префикс всех названий генераторов тестов, использующих этот гем. */
    public static final String TEST_UNIT_PREFIX = "test_unit:";

    /**
     * Возвращает идентификатор генератора теста, напимер,
     * {@code "test_unit:integration"}.
     *
     * @return идентификатор генератора теста
     */
    @NotNull
    String getTestUnitGeneratorName();

    /**
     * Возвращает отображаемое в интерфейсе имя генератора,
     * по умолчанию совпадает с тем, что вернул getTestUnitGeneratorName().
     *
     * @return отображаемое в интерфейсе имя
     */
    @NotNull
    default String getTestUnitPresentableName() {
        // The default makes the presentable name equal to the identifier, for example
        // "test_unit:model" for RailsModelSymbol.
        return getTestUnitGeneratorName();
    }
}
