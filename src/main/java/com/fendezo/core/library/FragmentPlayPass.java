/*
 * Picks the card to play in a no-trump deal of at most ten cards per hand. Calculate replays every
 * finished trick and the partly played current one through Conclusion. This strips seen cards from
 * SX, marks suits a hand has shown void in as excluded for it (Fact), adds looser exclusions
 * (hypotheses), counts trick winners in Trk and sets the seat Hand0. With more than eight cards
 * left and Unknown at zero, FirstSecond applies fixed rules; otherwise Select asks Generate for
 * random opponent hands that respect the exclusions and scores each playable card with
 * LookOverRaspas. All classes share the outer fragment's fields, so Calculate must fill them
 * first, and the answer comes back through Rand().
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardRangeBuilder;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;

import java.util.List;
import java.util.Set;

//Расчёт для "Паса"
public class FragmentPlayPass extends FragmentPlay {

    /**
     * Number of extra fact-only deals WinnerCorrection samples to break a tie; their scores are
     * thrown away afterwards and Bros is reduced by the same amount.
     */
    static final int AddBros = 100; //Количество дополнительно сгенерированных раскладов при уточнении выбора

    /**
     * Budget of unseen cards that may sit in neither opponent's hand: Generate drops up to this
     * many, Conclusion uses it as the tolerance for cards excluded from both opponents, and
     * firstSecond can only run while it is zero.
     */
    int Unknown; //Допустимое количество неизвестных карт в раскладах соперников

    //Выбор карты зондированием случайных раскладов
    static final class Select {

        /**
         * Outer fragment whose fields hold the hands, the candidate set Test and the score array
         * AA; every step here reads and writes them directly.
         */
        private final FragmentPlayPass mFragment;
        /**
         * Chooses the exclusion sets handed to generate: No, facts plus hypotheses, in the main
         * loop, and Fact alone during WinnerCorrection.
         */
        private boolean MainBros;       //True - расклад с гипотезами, False - расклад по фактам
        /**
         * Created fresh in run for each decision and released afterwards; sample reloads it with
         * each new deal.
         */
        private LookOverRaspas lookOver;
        /**
         * Cards already on the table in the current trick, passed as a bit mask so calculateCount
         * starts its search mid-trick.
         */
        private final CardSet OnDesk = new CardSet(); //карты, уже выложенные на стол

        //-----------------------------------------------------
        private void sample() {
            if (MainBros) mFragment.generate(mFragment.No);
            else mFragment.generate(mFragment.Fact);
            // Clears whatever the previous deal left before the newly generated hands are loaded.
            lookOver.clear();
            lookOver.InitiateCards(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2], Suit.NO_TRUMP);
            // Each candidate in Test gets one increment per deal, so after k calls AA holds a sum
            // over k deals and cards are compared by totals.
            for (Card card : mFragment.Test.listAsc()) {
                LookOver.Count count;
                // Shortcut when leading a suit neither generated opponent hand contains: no search
                // is run, W[0] gets all N0 remaining tricks and W[1] stays zero.
                if (mFragment.Hand0 == 1 && new CardSet(mFragment.Hnd[1], mFragment.Hnd[2]).suitSize(card.suit) == 0) {
                    //У соперников нет карт этой масти
                    count = new LookOver.Count();
                    count.W[0] = mFragment.N0;
                    count.W[1] = 0;
                } else {
                    // (4 - Hand0) % 3 turns the seat that led this trick into Conclusion's
                    // relative numbering (0 own hand, 1 the seat after, 2 the seat before); for
                    // Hand0 = 2 it gives 2, the seat that played E1. The last argument lists every
                    // card still in play.
                    count = lookOver.calculateCount((4 - mFragment.Hand0) % 3, OnDesk.toLong(),
                            LookOverUtils.newCardSet(card),
                            LookOverUtils.newCardSet(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2]));
                }

                // Adds the table value for the projected totals, tricks found in this deal plus
                // those already counted in Trk; e.g. W = {2, 1} with Trk = {1, 0} reads
                // DivdPass[3][1].
                mFragment.AA[card.index] += mFragment.DivdPass[count.W[0] + mFragment.Trk[0]][count.W[1] + mFragment.Trk[1]];
            }
            // Counts sampled deals; run resets it to 0 before the loop.
            mFragment.Bros++;
        }

        //-----------------------------------------------------
        private void WinnerCorrection() {
            //Если на руках больше 5 карт или расклад с гипотезами совпадает с фактическим, то дополнительной проверки не требуется
            if ((mFragment.N0 > 5) || (mFragment.Fact[1].equals(mFragment.No[1]) && mFragment.Fact[2].equals(mFragment.No[2]))) return;

            // Gathers every card tied at the top AA score; replace restarts the set whenever a
            // strictly higher score appears, so AA values 5, 8, 8 for 7, 9, J leave {9, J}.
            CardSet WinnerSet = new CardSet();
            int maxscore = Integer.MIN_VALUE;
            //Определение карт, набравших одинаковое и максимальное количество очков
            for (Card card : mFragment.Test.listAsc())
                if (mFragment.AA[card.index] >= maxscore) {
                    if (mFragment.AA[card.index] == maxscore) WinnerSet.add(card);
                    else {
                        WinnerSet.replace(card);
                        maxscore = mFragment.AA[card.index];
                    }
                }

            // A single leader needs no tie-break.
            if (WinnerSet.count() == 1) return;

            //Дополнительное зондирование по фактическим раскладам, чтобы выбрать лучшую из этих карт
            int[] SavedScores = new int[32];
            //Сохранение и сброс рассчитанных функций полезности
            for (int i = 0; i<=31; i++) {SavedScores[i] = mFragment.AA[i]; mFragment.AA[i] = 0;}

            // AA was saved and zeroed just before, because sample adds into AA and bumps Bros; the
            // fact-only deals below ignore the hypotheses, and both values are restored
            // afterwards.
            MainBros = false;
            for (int i = 1; i<=AddBros; i++) sample();

            CardSet myWinnerSet = new CardSet();

            maxscore = Integer.MIN_VALUE;
            // Only the previously tied cards are ranked by the fact-only scores.
            for (Card card : WinnerSet.listAsc()) {
                if (mFragment.AA[card.index] >= maxscore) {
                    if (mFragment.AA[card.index] == maxscore) {
                        myWinnerSet.add(card);
                    } else {
                        myWinnerSet.replace(card);
                        maxscore = mFragment.AA[card.index];
                    }
                }
            }

            //Возвращаем рассчитанные функции полезности в исходное состояние
            System.arraycopy(SavedScores, 0, mFragment.AA, 0, 32);
            // Removes the AddBros increments made by the extra sample calls, so Bros again counts
            // only main-loop deals.
            mFragment.Bros -= AddBros;

            // If fact-only sampling keeps the whole tie, the scores stay untouched; otherwise each
            // card it narrowed to gets one extra point, which lifts it above the other formerly
            // tied cards, since they all had equal totals.
            if (WinnerSet.equals(myWinnerSet)) return; //Дополнительное зондирование выбрало те же карты

            //В противном случае повышаем вес выигравших карт
            for (Card card : myWinnerSet.listAsc()) mFragment.AA[card.index]++;
        }

        //-----------------------------------------------------
        public void run() {

            //Расчёт разделов
            mFragment.DividendPass();

            //Определяем набор OnDesk
            switch (mFragment.Hand0) {
                // Leading: nothing on the table, and every held card is a candidate.
                case 1: {
                    OnDesk.clear();
                    mFragment.Test.replace(mFragment.S);
                    break;
                }
                // Candidates are limited to held cards of Sut; a void in Sut leaves every held
                // card in play.
                case 2: {
                    OnDesk.replace(mFragment.E1);
                    mFragment.Test.replace(mFragment.Sut).retain(mFragment.S);
                    if (mFragment.Test.isEmpty()) mFragment.Test.replace(mFragment.S);
                    break;
                }
                // Same restriction with both E1 and E2 on the table.
                case 3: {
                    OnDesk.replace(mFragment.E1, mFragment.E2);
                    mFragment.Test.replace(mFragment.Sut).retain(mFragment.S);
                    if (mFragment.Test.isEmpty()) mFragment.Test.replace(mFragment.S);
                    break;
                }
            }

            // The do-while samples at least one deal and keeps going until Enough accepts the
            // count reported by lookOver.
            mFragment.Bros=0;
            MainBros = true;
            lookOver = new LookOverRaspas(mFragment.mProgressNotifier);
            do {
                sample();
            } while (!mFragment.Enough(lookOver.count()));
            // Must follow the main loop, because it compares the main-loop totals and restores
            // them.
            WinnerCorrection(); //Дополнительное зондирование в случае неопределенности выбора

            lookOver = null;

            //Определяем подходящую карту
            if (mFragment.N0 == 2) {
                //Две карты на руках
                mFragment.SearchUp(Card.FIRST);
                // With two cards left, a single upward search from Card.FIRST decides, and the
                // seat-specific steps below are skipped.
                return;
            }
            // Leading: a downward search from Card.LAST comes first, then an upward search
            // starting from a card in the suit Ee has after that search.
            if (mFragment.Hand0 == 1) {
                //Первая рука

                mFragment.SearchDown(Card.LAST);

                //Ищем лучшую
                Card card = mFragment.Test.bottom(mFragment.Ee.suit);
                // Moves the start up one card when the lowest candidate in Ee's suit lies below
                // both Ee and the lowest card of that suit in SXnet.
                if ( (card.index < mFragment.Ee.index) &&
                        (card.index < mFragment.SXnet.bottom(mFragment.Ee.suit).index) )
                    card = card.next();

                mFragment.SearchUp(card);
            } else {
                //Вторая или третья рука: сравниваем со старшей картой на столе
                if (mFragment.Hand0 == 3 && mFragment.More(mFragment.E2, mFragment.E1)) mFragment.E1 = mFragment.E2;
                // At third seat E1 was just replaced by E2 when More ranks E2 higher, so the
                // search starts one card below the strongest card on the table; the overwritten E1
                // stays in the fragment.
                mFragment.SearchDown(mFragment.E1.prev());
                // Second seat only: when More ranks Ee above E1 after the downward search, a
                // further upward search starts just above E1.
                if (mFragment.Hand0 == 2 && mFragment.More(mFragment.Ee, mFragment.E1)) mFragment.SearchUp(mFragment.E1.next());
            }
        }

        //-----------------------------------------------------
        public Select(FragmentPlayPass fragment) {
            mFragment = fragment;
        }
    }

    @Override
    protected void select() {
        // A fresh Select on each call, so lookOver and OnDesk never carry over between decisions.
        new Select(this).run();
    }

    //-----------------------------------------------------
    //Выбрать карту на первой или второй взятке без генерации раскладов
    void firstSecond() {
        // Runs instead of select when Calculate sees more than eight cards left and Unknown at
        // zero; the choice is written straight into Ee.
        new FirstSecond(this).run();

    }

    static final class FirstSecond {

        private final FragmentPlayPass mFragment;

        /**
         * Held cards of Sut in ascending order, filled by run; eight slots fit a whole suit.
         */
        private final Card[] candidateCards = new Card[8];
        /**
         * Ranks of those cards, each later lowered one step per lower card of the suit in neither
         * S nor SX, so a 9 with the 7 and 8 gone counts as a 7.
         */
        private final Rank[] candidateRanks = new Rank[8];
        private int candidateCount = 0;

        //Выбор карты, когда нет карт текущей масти
        private void chooseBySuit() {
            // Indexed by Suit.index; since S is walked in descending order, slot 0 of each suit
            // holds its highest card, and that card is the one played.
            Card[][] suitCards = new Card[4][8];
            int[][] suitRanks = new int[4][8];
            int[] suitCounts = new int[4];

            //Раскладываем карты по мастям
            for (Card card : mFragment.S.listDesc()) {
                int suit = card.suit.index;
                suitRanks[suit][suitCounts[suit]] = card.rank.index;
                suitCards[suit][suitCounts[suit]] = card;
                suitCounts[suit]++;
            }

            //Если сыграна одна взятка, учитываем масть её первого хода
            Suit PresumeSuit = Suit.NONE;
            // N0 is 9 only when TT holds exactly one trick, since Calculate sets N0 = 10 -
            // TT.size().
            if (mFragment.N0 == 9) {
                PresumeSuit = mFragment.TT.get(0).turn0().suit;
                // Holding more than two cards of the first trick's suit zeroes its count, which
                // removes it from the choice.
                if (suitCounts[PresumeSuit.index]>2) suitCounts[PresumeSuit.index]=0;
                // The loop below lowers each held rank in that suit once for every lower card of
                // the suit in neither S nor SX.
                CardSet temp = new CardSet(mFragment.S,mFragment.SX);
                for (int i=0; i<suitCounts[PresumeSuit.index]; i++)
                    for (Card card : CardSet.ofSuit(PresumeSuit).listAsc())
                        if (!temp.contains(card) && card.index < suitCards[PresumeSuit.index][i].index) suitRanks[PresumeSuit.index][i]--;
            }

            //Поиск масти с минимальной оценкой
            int minScore = Integer.MAX_VALUE;
            // Fallback when no suit has cards; otherwise the first suit in Suit.SUITS order with
            // the lowest score wins, as ties do not replace it.
            Suit minSuit = Suit.SPADES;
            for (Suit suit : Suit.SUITS) {
                if (suitCounts[suit.index] > 0) {
                    // The lookup index depends on the suit's length (count - 1) and on whether it
                    // is the first trick's suit.
                    int idx = (suit != PresumeSuit) ? Consts.Desc11[suitCounts[suit.index]-1] : Consts.Desc12[suitCounts[suit.index]-1];
                    int rates = mFragment.processSuitMin(suitRanks[suit.index], suitCounts[suit.index], idx);
                    // Folds the three Z1 rows for this rating into one number, weighting row 0 by
                    // 10000 and row 1 by 100, so while row values stay small, row 0 decides and
                    // the later rows only break ties.
                    int score = (int) Math.round(ConstsFloat.Z1[0][rates] * 10000.0 + ConstsFloat.Z1[1][rates] * 100.0 + ConstsFloat.Z1[2][rates]);
                    if (score < minScore) {
                        minScore = score;
                        minSuit = suit;
                    }
                }
            }

            //Выбор карты
            mFragment.Ee = suitCards[minSuit.index][0];
        }

        //Выбор старшей из карт, которые ниже карты на столе
        private void chooseLowerCard() {
            // Scans from the highest candidate down and takes the first with an index below E1; Ee
            // is left unchanged if none qualifies.
            for (int i = candidateCount - 1; i >= 0; i--) {
                if (candidateCards[i].index < mFragment.E1.index) {
                    mFragment.Ee = candidateCards[i];
                    return;
                }
            }
        }

        public void run() {

            //Карты текущей масти на руке
            for (Card card : mFragment.S.listAsc(mFragment.Sut)) {
                candidateCards[candidateCount] = card;
                candidateRanks[candidateCount] = card.rank;
                candidateCount++;
            }

            //Если нет карт текущей масти, то
            if (candidateCount == 0) {
                // A void in Sut hands the choice to chooseBySuit.
                chooseBySuit();
                return;
            }

            // Number of unseen Sut cards.
            int otherCount = mFragment.SX.suitSize(mFragment.Sut);
            boolean[] strongCardStrategy = new boolean[3];
            // strongCardStrategy[i] is true when No[i] covers every unseen Sut card, so Generate
            // can deal none of them to opponent i; index 0 stays false.
            for (int i = 1; i <= 2; i++) strongCardStrategy[i] = mFragment.No[i].suitSize(mFragment.Sut) == otherCount;

            //Корректировка рангов с учётом уже вышедших карт масти
            CardSet correctorSet = new CardSet(mFragment.S, mFragment.SX);
            // Applies the same rank lowering as chooseBySuit to each candidate of Sut.
            for (int i = 0; i < candidateCount; i++) {
                for (Card card : CardSet.ofSuit(mFragment.Sut).listAsc()) {
                    if (!correctorSet.contains(card) && card.index < candidateCards[i].index) {
                        candidateRanks[i] = candidateRanks[i].prev();
                    }
                }
            }

            //Поиск карты
            switch (mFragment.Hand0) {
                case 3: {
                    // Neither table card is of Sut, so the lowest candidate is played.
                    if (mFragment.E1.suit != mFragment.Sut && mFragment.E2.suit != mFragment.Sut) {
                        mFragment.Ee = candidateCards[0];
                        break;
                    }
                    //Определяем более старшую карту
                    if ((mFragment.E2.index > mFragment.E1.index && mFragment.E2.suit == mFragment.Sut) || 
                    	mFragment.E1.suit != mFragment.Sut) mFragment.E1 = mFragment.E2;

                    // E1 now holds the higher Sut card on the table. If the two lowest candidates
                    // are both below it, the highest card under E1 is played; if even the lowest
                    // is above it, the highest card is played; otherwise the lowest is under and
                    // the next is above.
                    if (candidateCards[1].index < mFragment.E1.index) {
                        //Есть хотя бы две карты ниже старшей на столе
                        chooseLowerCard();
                    } else if (candidateCards[0].index > mFragment.E1.index) {
                        //Все карты старше - кладём самую старшую
                        mFragment.Ee = candidateCards[candidateCount - 1];
                    } else {
                        // Plays the highest only when the corrected second rank isn't 8, the
                        // lowest is at most 7, some Sut cards are unseen, and a second rank of 9
                        // also needs at most one unseen card or one opponent's No covering them
                        // all; otherwise the lowest.
                        mFragment.Ee = (candidateRanks[1] != Rank.R_8 && candidateRanks[0].index <= Rank.R_7.index && otherCount != 0 &&
                                (candidateRanks[1] != Rank.R_9 || otherCount < 2 || strongCardStrategy[1] || strongCardStrategy[2]))
                                ? candidateCards[candidateCount - 1] : candidateCards[0];
                    }

                    break;
                }

                case 2: {
                    // Same split against E1. When every candidate is above E1, the highest is
                    // played if No[1] covers all unseen Sut cards; otherwise the second lowest is
                    // played only for a corrected lowest rank of 7, a second rank above 9 and at
                    // least two unseen Sut cards.
                    if (candidateCards[1].index < mFragment.E1.index) {
                        //Есть хотя бы две карты ниже карты на столе
                        chooseLowerCard();
                    } else if (candidateCards[0].index > mFragment.E1.index) {
                        //Все карты старше карты на столе
                        if (strongCardStrategy[1]) mFragment.Ee = candidateCards[candidateCount - 1];
                        else mFragment.Ee = (candidateRanks[0] == Rank.R_7 && candidateRanks[1].index > Rank.R_9.index && otherCount >= 2) ?
                                candidateCards[1] : candidateCards[0];
                    } else {
                        // With the lowest under E1 and the next above, these rank conditions
                        // favour the highest when No[1] covers all unseen Sut cards; otherwise the
                        // lowest is played if one Sut card is unseen or the second rank is 9, and
                        // the second lowest in all other cases.
                        if (candidateRanks[1] != Rank.R_8 && candidateRanks[0].index <= Rank.R_7.index && otherCount != 0) {
                            if (strongCardStrategy[1]) mFragment.Ee = candidateCards[candidateCount - 1];
                            else mFragment.Ee = (otherCount == 1 || candidateRanks[1] == Rank.R_9) ? candidateCards[0] : candidateCards[1];
                        } else mFragment.Ee = candidateCards[0];
                    }

                    break;
                }

                // Leading in Sut: at most one unseen Sut card plays the lowest; a corrected second
                // rank of 9 plays the second lowest; a rank of 10 plays the lowest only with
                // exactly two unseen and no covering No; otherwise a lowest rank of 7 plays the
                // second lowest.
                case 1: {
                    //Первая рука
                    if (otherCount <= 1) {
                        mFragment.Ee = candidateCards[0];
                    } else if (candidateRanks[1] == Rank.R_9) {
                        mFragment.Ee = candidateCards[1];
                    } else if (candidateRanks[1] == Rank.R_10) {
                        mFragment.Ee = (otherCount == 2 && !strongCardStrategy[1] && !strongCardStrategy[2]) ? candidateCards[0] : candidateCards[1];
                    } else {
                        mFragment.Ee = candidateRanks[0] == Rank.R_7 ? candidateCards[1] : candidateCards[0];
                    }

                    break;
                }
            }
        }

        public FirstSecond(FragmentPlayPass fragment) {
            mFragment = fragment;
        }
    }

    //-----------------------------------------------------
    void generate(CardSet[] sets) {
        // Fills Hnd[1] and Hnd[2] with a new random deal; sets[1] and sets[2] list cards that must
        // not go to the first and second opponent respectively.
        new Generate(this).run(sets);
    }

    static final class Generate {

        private static final double Regular = 0.7; //Коэффициент "Регулярности"

        private final FragmentPlayPass mFragment;

        /**
         * Every removeRandomCard call decrements it, including the trimming of over-full pools, so
         * trimming also uses up the budget.
         */
        private int remainingUnknown; //Количество карт, которые ещё нужно убрать из раскладов соперников

        //Извлечь случайно выбранную карту из массива размера size и вернуть новый размер массива
        private int removeRandomCard(Card[] cards, int size) {
            // Removes the entry at a random index by shifting the tail left one place; the stale
            // last slot is ignored because the caller keeps the returned size. With size 5 and idx
            // 1, entries 2 to 4 move to 1 to 3.
            int idx = mFragment.mRandomProducer.getNextRandom(size);
            System.arraycopy(cards, idx + 1, cards, idx, size - 2 + 1 - idx);
            remainingUnknown--;
            return size - 1;
        }

        //-----------------------------------------------------
        public void run(CardSet[] InitialSets) {

            // Cards in both sets go into no pool below, so they are charged against Unknown up
            // front; a negative result simply skips the random removal.
            remainingUnknown = mFragment.Unknown - CardSet.common(InitialSets[1], InitialSets[2]).count();
            // Seeds each hand with its card already on the table: at second seat E1 belongs to
            // opponent 2, at third seat E1 to opponent 1 and E2 to opponent 2, matching
            // Conclusion's relative numbering.
            switch (mFragment.Hand0) {
                case 1: {
                    mFragment.Hnd[1].clear();
                    mFragment.Hnd[2].clear();
                    break;
                }
                case 2: {
                    mFragment.Hnd[1].clear();
                    mFragment.Hnd[2].replace(mFragment.E1);
                    break;
                }
                case 3: {
                    mFragment.Hnd[1].replace(mFragment.E1);
                    mFragment.Hnd[2].replace(mFragment.E2);
                    break;
                }
            }

            // Fill levels of the two forced rows; 22 slots cover every card outside a ten-card own
            // hand.
            int[] ncards = new int[3];
            Card[] FreeCards = new Card[22];
            Card[][] DistribCards = new Card[3][22];

            int unsorted = 0;
            // Unseen cards in neither exclusion set may go to either hand.
            CardSet residue = mFragment.SX.without(InitialSets[1], InitialSets[2]);
            for (Card card : CardSet.ALL.listAsc()) {
                if (residue.contains(card)) FreeCards[unsorted++] = card;
                else
                    for (int i = 1; i <= 2; i++)
                        if (InitialSets[i].without(InitialSets[3-i]).contains(card)) {
                            // A card excluded only from opponent i must go to the other opponent,
                            // so it sits in row i and is later added to Hnd[3-i].
                            DistribCards[i][ncards[i]++] = card;
                        }
            }

            //Корректируем количество карт в раскладах соперников
            for (int i = 1; i <= 2; i++)
                while (ncards[i] > mFragment.N0 - mFragment.Hnd[3-i].count())
                    ncards[i] = removeRandomCard(DistribCards[i], ncards[i]);

            //Случайно убираем оставшиеся remainingUnknown карт
            double prob;
            // First each forced row was cut at random to the room left in its target hand, N0
            // minus the cards already there. The remaining budget then drops cards from pools
            // picked in proportion to their size; with 3, 1 and 4 cards the odds are 3/8, 1/8 and
            // 4/8.
            while (remainingUnknown > 0 && (ncards[1] + ncards[2] + unsorted) > 0)
                if ((prob = mFragment.mRandomProducer.getNextRandom()) < (double) ncards[1] / (ncards[1] + ncards[2] + unsorted))
                    ncards[1] = removeRandomCard(DistribCards[1], ncards[1]);
                else if (prob < (double) (ncards[1] + ncards[2]) / (ncards[1] + ncards[2] + unsorted))
                    ncards[2] = removeRandomCard(DistribCards[2], ncards[2]);
                else
                    unsorted = removeRandomCard(FreeCards, unsorted);

            //Перенос распределённых карт в руки соперников
            for (int i = 1; i <= 2; i++)
                for (int j = 0; j < ncards[i]; j++) mFragment.Hnd[3-i].add(DistribCards[i][j]);

            //Перераспределяем оставшиеся unsorted карт, на основании "Регулярности"
            int j;
            double threshold1, threshold2;
            Suit suit;
            while (unsorted > 0) {
                //Выбираем случайную свободную карту
                j = mFragment.mRandomProducer.getNextRandom(unsorted);
                suit = FreeCards[j].suit;
                // threshold2 is the share of the remaining free cards that hand 1 still needs, and
                // threshold1 works out to 0.6 × threshold2 + 0.4; with N0 = 5, hand 1 holding 3
                // and 4 free cards left, threshold2 = 0.5 and threshold1 = 0.7.
                threshold1 = 0.6000000000000001 * (threshold2 = (double) (mFragment.N0 - mFragment.Hnd[1].count()) / unsorted) + 1.4 - 1.0;
                prob = mFragment.mRandomProducer.getNextRandom();
                // For a uniform draw and those numbers, a card goes to hand 1 with odds 0.7 if
                // hand 1 is shorter in its suit, 0.3 if longer and 0.5 if equal, so suit lengths
                // tend to even out; a full hand 1 forces hand 2 and a full hand 2 forces hand 1.
                int hand = ((mFragment.Hnd[1].count() < mFragment.N0) &&
                        ((mFragment.Hnd[1].suitSize(suit) < mFragment.Hnd[2].suitSize(suit) && prob < threshold1) ||
                                (mFragment.Hnd[1].suitSize(suit) > mFragment.Hnd[2].suitSize(suit) && prob >= threshold1) ||
                                (mFragment.Hnd[1].suitSize(suit) == mFragment.Hnd[2].suitSize(suit) && prob < threshold2))
                ) || mFragment.Hnd[2].count() == mFragment.N0 ? 1 : 2;

                //Добавляем карту выбранной руке
                mFragment.Hnd[hand].add(FreeCards[j]);
                //Удаляем карту из массива свободных карт
                System.arraycopy(FreeCards, j + 1, FreeCards, j, unsorted - 2 + 1 - j);
                --unsorted;
            }
        }

        public Generate(FragmentPlayPass fragment) {
            mFragment = fragment;
        }
    }

    //=======================================================
    public Card calculate(Trick trick, CardSet AbsentCards) {
        // All work happens in the Calculate constructor; the AbsentCards passed in is overwritten
        // as a second output.
        return new Calculate(this, trick, AbsentCards).result;
    }

    static final class Calculate {

        private final FragmentPlayPass mFragment;
        private final CardSet[] hypotheses = new CardSet[3];
        private final Trick trick;
        private final CardSet AbsentCards;
        /**
         * Taken from Rand() after a chooser has run, or directly when GoOn declines.
         */
        public final Card result;

        public Calculate(FragmentPlayPass fragment, Trick trick, CardSet AbsentCards) {
            mFragment = fragment;
            this.trick = trick;
            this.AbsentCards = AbsentCards;

            // Rebuilds everything on each call: S from S0, SX as every card not in S, counters and
            // exclusion sets cleared, then every finished trick is replayed in order.
            mFragment.Kz = Suit.NO_TRUMP;
            mFragment.S.replace(mFragment.S0);
            mFragment.SX.replace(CardSet.ALL).remove(mFragment.S);

            for (int i = 0; i <= 2; i++) {
                mFragment.Trk[i] = 0;
                mFragment.Fact[i].clear();
                hypotheses[i] = new CardSet();
            }

            //-----------------------------------------------------
            //Проход по списку сыгранных взяток
            for (int i = 1; i <= mFragment.TT.size(); i++) {
                Trick lastTrick = mFragment.TT.get(i - 1);
                // Trick i passes 10 - i as both size limits, e.g. 9 for the first trick.
                Conclusion(lastTrick, 3, (10 - i), (10 - i));
            }

            // Ten minus the finished tricks, e.g. 8 after two.
            mFragment.N0 = 10 - mFragment.TT.size();

            //-----------------------------------------------------
            //Определение номера руки в текущей взятке
            mFragment.E1 = this.trick.turn1();
            mFragment.E2 = this.trick.turn2();
            // The Conclusion calls above also wrote Hand0; here it is reset from the table: 1 with
            // no card down, 2 after one, 3 after two.
            if (mFragment.E1 == Card.NONE) mFragment.Hand0 = 1;
            else if (mFragment.E2 == Card.NONE) mFragment.Hand0 = 2;
            else mFragment.Hand0 = 3;

            switch (mFragment.Hand0) {
                case 1: {
                    // With t = 0, Conclusion only takes Sut from the trick and drops a real turn0
                    // from SX, which firstSecond relies on; otherwise Sut is cleared.
                    if (mFragment.N0 > 8 && mFragment.Unknown == 0) Conclusion(this.trick, 0, (mFragment.N0), (mFragment.N0));
                    else mFragment.Sut = Suit.NONE;
                    break;
                }
                case 2: {
                    // Processes only turn1, with limits N0 - 1 and N0.
                    Conclusion(this.trick, 1, (mFragment.N0 - 1), (mFragment.N0));
                    break;
                }
                case 3: {
                    Conclusion(this.trick, 2, (mFragment.N0 - 1), (mFragment.N0 - 1));
                    break;
                }
            }

            // No[i] joins facts and hypotheses for opponent i; select's main sampling excludes
            // these.
            mFragment.No[1].replace(mFragment.Fact[1], hypotheses[1]);
            // SXnet then keeps SX minus the cards excluded for both opponents, and AbsentCards
            // becomes the facts shared by both.
            mFragment.No[2].replace(mFragment.Fact[2], hypotheses[2]);

            //Карты, предполагаемые у обоих соперников, исключаются из SXnet
            mFragment.SXnet.replace(mFragment.SX).remove(CardSet.common(mFragment.No[1], mFragment.No[2]));
            //Карты, которых по фактам нет ни у одного из соперников
            this.AbsentCards.replace(mFragment.Fact[1]).retain(mFragment.Fact[2]);

            //-----------------------------------------------------
            mFragment.OutCards.replace(mFragment.SX);
            // OutCards gets SX plus E1, or at third seat whichever of E1 and E2 More ranks higher.
            if (mFragment.Hand0 == 3)
                if (mFragment.More(mFragment.E2, mFragment.E1)) mFragment.OutCards.add(mFragment.E2);
                else mFragment.OutCards.add(mFragment.E1);
            else mFragment.OutCards.add(mFragment.E1);

            // Rand() supplies the result whether or not GoOn lets a chooser run.
            if (mFragment.GoOn()) {
                // True only with at most one finished trick and Unknown at zero.
                if (mFragment.N0 > 8 && mFragment.Unknown == 0)
                    mFragment.firstSecond(); //Выбор карты на первой или второй взятке
                else mFragment.select();    //Выбираем с помощью расчёта
            }

            result = mFragment.Rand();
        }

        //-----------------------------------------------------
        //Обработка текущей или ранее сыгранной взятки: t - количество учитываемых ходов,
        //MaxCount1 и MaxCount2 - наибольшее количество карт у первого и второго соперника
        private void Conclusion(Trick conct, int t, int MaxCount1, int MaxCount2) {

            //Определяем масть взятки
            if (conct.turn0().index >= 0) {
                // A turn0 with a nonnegative index sets the trick's suit and leaves SX; otherwise
                // the first played card sets it.
                mFragment.Sut = conct.turn0().suit;
                mFragment.SX.remove(conct.turn0());
            } else
                mFragment.Sut = conct.turn1().suit;

            //Сыгранные карты исключаются из невидимых
            for (int i = 1; i <= t; i++) mFragment.SX.remove(conct.turn(i));

            //Находим свою карту во взятке и запоминаем номер хода
            for (int i = 1; i <= t; i++)
                if (mFragment.S0.contains(conct.turn(i))) {
                    // Hand0 becomes the own card's position, so j = (i - Hand0 + 3) % 3 gives 0
                    // for the own hand, 1 for the seat after, 2 for the seat before; with Hand0 =
                    // 2, turn1 maps to 2 and turn3 to 1.
                    mFragment.Hand0 = i;
                    mFragment.S.remove(conct.turn(i));
                    break;
                }

            //Обработка ходов взятки
            for (int i = 1; i <= t; i++) {
                // A card off Sut marks a void: the whole suit Sut is added to Fact[j], excluding
                // it from that hand.
                if (conct.turn(i).suit != mFragment.Sut) {
                    //Если карта не в масть, то у этой руки нет масти взятки
                    int j = (i - mFragment.Hand0 + 3) % 3;
                    mFragment.Fact[j].add(mFragment.Sut);
                    //Проход по старшим картам масти сброшенной карты
                    for (Card card : CardRangeBuilder.CardRangeUp(conct.turn(i).next(), (conct.turn(i).suit.lastCard()).prev())) {
                        // Walks up from just above the discarded card, stopping short of its
                        // suit's top card, skipping ranks above 10 when S0 holds fewer than three
                        // of that suit. The first card held in S, or played later in this trick,
                        // excludes every higher card of the suit from hand j.
                        if (mFragment.S0.suitSize(card.suit) < 3 && card.rank.index > Rank.R_10.index) continue;
                        if (mFragment.S.contains(card) ||
                                ((i == 1) && (t >= 2) && (card == conct.turn2())) ||
                                ((i < 3) && (t == 3) && (card == conct.turn3()))) {
                            hypotheses[j].addRange(card.next(), conct.turn(i).suit.lastCard());
                            break;
                        }
                    }
                    continue; //Переходим на обработку следующей карты
                }

                //Карта в масть: проверяем более младшие карты масти, положенные следующими руками
                for (int m = i + 1; m <= t; m++) {
                    // Only later in-suit cards lower than turn(i) are considered.
                    if ((conct.turn(m).suit != mFragment.Sut) || (conct.turn(m).index >= conct.turn(i).index)) continue;

                    int j = (m - mFragment.Hand0 + 3) % 3;
                    // Scans from just above the lower card to two below turn(i); the first card in
                    // S, or turn3 when m is 2 in a full trick, excludes from hand j everything
                    // above it up to just below turn(i). With K led, 8 played and a held 10, J and
                    // Q are excluded.
                    for (Card card : CardRangeBuilder.CardRangeUp(conct.turn(m).next(), conct.turn(i).prev(2))) {
                        if (!mFragment.S.contains(card) && ((m != 2) || (t != 3) || (card != conct.turn3()))) continue;

                        hypotheses[j].addRange(card.next(), conct.turn(i).prev());
                        break;
                    }
                }
            }

            //-----------------------------------------------------
            //Подсчёт взяток только для полных взяток
            if (t == 3) {
                // Finds the winner with More, first to third card; the counter index is the
                // winner's relative index, so Trk[0] counts tricks won by the own hand.
                if (mFragment.More(conct.turn1(), conct.turn2()) && mFragment.More(conct.turn1(), conct.turn3()))
                    mFragment.Trk[(4 - mFragment.Hand0) % 3]++;  //Взятка первого хода
                else if (mFragment.More(conct.turn2(), conct.turn3()))
                    mFragment.Trk[(5 - mFragment.Hand0) % 3]++; //Взятка второго хода
                else {
                    // When the third card wins, the first card above it held in S excludes every
                    // higher card of that suit from the winner's hand.
                    mFragment.Trk[3 - mFragment.Hand0]++;   //Взятка третьего хода
                    for (Card card : CardRangeBuilder.CardRangeUp(conct.turn3().next(), (conct.turn3().suit.lastCard()).prev()))
                        if (mFragment.S.contains(card)) {
                            hypotheses[3 - mFragment.Hand0].addRange(card.next(), conct.turn3().suit.lastCard());
                            break;
                        }
                }
            }

            //Оставляем в фактах и гипотезах только невидимые карты
            mFragment.Fact[1].retain(mFragment.SX);
            mFragment.Fact[2].retain(mFragment.SX);

            hypotheses[1].retain(mFragment.SX);
            // A hand's hypotheses lose the other's facts when the cards excluded from both would
            // exceed the Unknown budget.
            if (CardSet.common(hypotheses[1], mFragment.Fact[2]).count() > mFragment.Unknown) hypotheses[1].remove(mFragment.Fact[2]);
            hypotheses[2].retain(mFragment.SX);
            if (CardSet.common(hypotheses[2], mFragment.Fact[1]).count() > mFragment.Unknown) hypotheses[2].remove(mFragment.Fact[1]);

            //Общие гипотезы обоих соперников
            hypotheses[0].replace(hypotheses[1]).retain(hypotheses[2]);
            // hypotheses[0] is rebuilt as the overlap of both hypothesis sets; over budget, it is
            // removed from each.
            if (hypotheses[0].count() > mFragment.Unknown) {
                hypotheses[1].remove(hypotheses[0]);
                hypotheses[2].remove(hypotheses[0]);
            }

            //Гипотезы, нарушающие ограничения по количеству карт, отбрасываются
            if (new CardSet(mFragment.Fact[1], hypotheses[1]).count() > MaxCount1 + mFragment.Unknown) hypotheses[1].clear();
            // A hand's hypotheses are cleared when facts plus hypotheses exclude more than
            // MaxCount plus Unknown cards from it.
            if (new CardSet(mFragment.Fact[2], hypotheses[2]).count() > MaxCount2 + mFragment.Unknown) hypotheses[2].clear();

            // If the full exclusion sets of both opponents overlap beyond Unknown, both hypothesis
            // sets are dropped and only facts remain.
            if (CardSet.common(new CardSet(mFragment.Fact[1], hypotheses[1]), new CardSet(mFragment.Fact[2], hypotheses[2])).count() > mFragment.Unknown) {
                hypotheses[1].clear();
                hypotheses[2].clear();
            }
        }
    }

    //-----------------------------------------------------
    //Задаёт набор карт и начальное число неизвестных
    public void initiate(CardSet contractSet, boolean afterpass) {
        // Calculate copies S0 into S on every call; Unknown becomes 0 when afterpass is true, else
        // 2, which also decides whether firstSecond can ever run.
        S0.replace(contractSet);
        Unknown = afterpass ? 0 : 2;
    }

    public FragmentPlayPass(GamePlayer gamePlayer, Set<PlayerOption> playerOptions, PlayerSpeed gameSpeed, List<Trick> tricks) {
        super(gamePlayer, playerOptions, gameSpeed, tricks);
    }

}
