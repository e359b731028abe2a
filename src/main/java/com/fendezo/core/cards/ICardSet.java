package com.fendezo.core.cards;

/***
 * Набор карт. Ограничение. В одном наборе карты не должны повторяться, иначе двойной расчет
 */
public interface ICardSet {
    /***
     * @return отсортированный по возрастанию фигурности массив карт
     */
    Card[] listAsc();

    /***
     * @return отсортированный по возрастанию фигурности массив карт, но только в одной масти
     */
    Card[] listAsc(Suit suit);

    /***
     * @return отсортированный по убыванию фигурности массив карт
     */
    Card[] listDesc();

    /***
     * @return отсортированный по убыванию фигурности массив карт, но только в одной масти
     */
    Card[] listDesc(Suit suit);

    /***
     * @return карты наборе, закодированные в long
     */
    long toLong();

    /***
     * @return количество карт в наборе
     */
    int count();

    /***
     * @return битовая маска для карт в указанной масти
     */
    short toBitMask(Suit suit);

    /**
     * @return пустой ли набор карт
     */
    boolean isEmpty();

    /**
     * @return есть ли карта в наборе
     */
    boolean contains(Card card);

    /**
     * @param suit Масть
     * @param rank Фигурность
     * @return есть ли в наборе карта с такой мастью и фигурностью
     */
    boolean contains(Suit suit, Rank rank);
}
