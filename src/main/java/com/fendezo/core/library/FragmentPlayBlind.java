/*
 * Chooses this seat's card in a three-seat, ten-trick game over a 32-card deck by working out
 * which unknown cards each other seat lacks and testing candidate cards on random deals. calculate
 * runs Calculate, which rebuilds the fragment's shared sets from the starting hand, replays each
 * finished trick and then the partial table trick through Conclusion to fill Fact (known lacks)
 * and hypotheses (assumed lacks), and merges them into No. Calculate may then return a fixed
 * choice, or it passes control to Select when Plr is 0 and to Whist1 or Whist23 otherwise, and
 * finally takes its result from Rand. Select asks Generate for deals consistent with those sets
 * and scores each legal card into AA and A0 through LookOverPlay; Insurance and the whist classes
 * then narrow Test or move Ee. Every nested class reads and writes the enclosing fragment's
 * fields, so Initiate has to supply hand, contract and seat before calculate.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardRangeBuilder;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;

import java.util.List;
import java.util.Set;

import static com.fendezo.core.cards.Rank.ACE;
import static com.fendezo.core.cards.Rank.JACK;
import static com.fendezo.core.cards.Rank.KING;
import static com.fendezo.core.cards.Rank.QUEEN;
import static com.fendezo.core.cards.Rank.R_10;

public class FragmentPlayBlind extends FragmentPlay {
  /**
   * Extra deals WinnerCorrection plays to break a tie for the top AA; it subtracts the same number
   * from Bros afterwards, so later readers ignore those A0 rows.
   */
  private static final int AddBros = 100;
  /**
   * Largest relative loss of AA that SuitControl accepts when leaving a suspicious suit: 0.185
   * lets a replacement keep 81.5% of the best card's AA.
   */
  private static final double Err = 0.185;
  private static final int MaxBros = 300;

  /**
   * Copied into Kz and Lev at the start of every Calculate.run; an unwidow contract also wipes
   * FWidow and FDiscard there.
   */
  Bid Contract;
  boolean Invited;
  /**
   * Contract level; Insurance compares Trk[0] plus a deal's trick count with it.
   */
  int Lev;
  /**
   * ArPron index of our first recorded discard, or 0 when none has been seen since the last reset;
   * only that first discard stores a Candidate card.
   */
  int MFP;
  /**
   * Seat number 0, 1 or 2 from Initiate; seat 0 is our own seat, so Plr 0 sends play to Select and
   * any other value to the whist classes.
   */
  int Plr;
  /**
   * Number of filled ArPron entries; it is incremented before each write, so the first entry sits
   * at index 1.
   */
  int Pronos;
  boolean Struggle;
  /**
   * How many unknown cards both other seats may lack at once: 0 when Plr is 0 and the contract is
   * not unwidow, because our discard then leaves the unknown set, otherwise 2. Conclusion and
   * Generate use it as the allowed overlap of the two No sets.
   */
  int Unknown;
  /**
   * Set to 3 - Plr, so seats 1 and 2 name each other.
   */
  int Wh;
  final CardSet FWidow = new CardSet();
  final CardSet FDiscard = new CardSet();
  final CardSet FactPlr = new CardSet();
  /**
   * Per seat, cards played in finished tricks; Conclusion adds one card per seat after drawing its
   * inferences from a full trick, so later tricks can test what a seat played before.
   */
  final CardSet[] OutPlay = newCardSetArray();
  /**
   * Cards marked together with an inference; Generate moves those Plr still lacks into Wh's hand
   * and runs those Wh lacks through Perebros. Calculate.run does not clear it.
   */
  final CardSet NoneSnos = new CardSet();
  /**
   * Cards marked together with an inference; Generate moves those Wh still lacks into Plr's hand
   * while that hand has room.
   */
  final CardSet NoneSnos2 = new CardSet();
  /**
   * Set from PartnerSuit in Calculate.run only when Plr > 0; SpecSuit never picks it.
   */
  Suit PartSuit = Suit.NONE;
  /**
   * Suits in which Plr failed to follow; Candidate and TrustPronosW skip them.
   */
  final Suit.SuitSet PlrRenons = new Suit.SuitSet();
  /**
   * Suit that Conclusion attaches to Plr in certain follow patterns; Calculate.run drops it once
   * every unknown card of it is lacked by some seat, and the whist classes may treat it as
   * suspicious.
   */
  Suit PlrSuit = Suit.NONE;
  /**
   * Discards seen by Conclusion when Plr > 0: who 0 marks ours and 1 marks Wh's, card is the
   * discard and my_card the reply computed then (Candidate for our first, TrustPronosW for Wh's).
   */
  final Pronos[] ArPron = new Pronos[21];
  /**
   * Our longest side suit of at least four cards, excluding Kz and PartSuit, chosen only when
   * Invited; a tie for longest clears it.
   */
  Suit SpecSuit = Suit.NONE;
  /**
   * Suits the whist code prefers to avoid; SuitControl steps away from them when the loss in AA is
   * small enough.
   */
  final Suit.SuitSet SuspSuits = new Suit.SuitSet();
  /**
   * Suit picked out by the last finished trick for Whist1 to lead again when its AA stays close to
   * the best.
   */
  Suit GoOnSuit = Suit.NONE;
  /**
   * Scores per deal and card: the row is the value of Bros when Brosok scored that deal, the
   * column a card index; Parazit and Insurance read rows 0 to Bros - 1.
   */
  final int[][] A0 = new int[401][32];

  /**
   * Suggests a lead from our longest suit headed by a king or better, skipping suits Plr is void
   * in, and returns Card.NONE when that length is below four. Each suit's weight has one decimal
   * digit per rank held; the thresholds below read which top digits are set. Returns the ace when
   * the top three digits are set, or the top two with six or more cards; the king when the top
   * digit is clear but the next three are set; otherwise the lowest card.
   */
  Card Candidate() {
    int[] sizes = new int[4];
    int[] weights = new int[4];
    for (Suit suit : Suit.SUITS) {
      // Only suits whose top card is at least this suit's king count; the rest keep size 0 and can
      // never be best.
      if (!PlrRenons.contains(suit) && S.top(suit).index >= suit.card(KING).index) {
        sizes[suit.index] = S.suitSize(suit);
        weights[suit.index] = 0;
        // every held rank sets its own decimal digit
        int digit = 1;
        // Four suits over 32 card indices give eight ranks, so each weight is an eight-digit
        // number of 0s and 1s whose highest digit belongs to the last rank in Rank.RANKS.
        for (Rank rank : Rank.RANKS) {
          if (S.contains(suit, rank)) {
            weights[suit.index] += digit;
          }
          digit *= 10;
        }
      }
    }
    int maxSize = 0;
    for (Suit suit : Suit.SUITS) {
      if (sizes[suit.index] > maxSize) {
        maxSize = sizes[suit.index];
      }
    }
    if (maxSize < 4) {
      return Card.NONE;
    }
    // Among suits of the greatest length a strictly higher weight wins, so equal weights keep the
    // earlier suit in Suit.SUITS order.
    Suit best = Suit.SPADES;
    int maxWeight = 0;
    for (Suit suit : Suit.SUITS) {
      if (sizes[suit.index] == maxSize && weights[suit.index] > maxWeight) {
        maxWeight = weights[suit.index];
        best = suit;
      }
    }
    // Example: weight 11000000 in a five-card suit passes the outer test through its size clause
    // and fails the king test (not below 10000000), so the lowest card comes back; the same weight
    // in a six-card suit returns the ace.
    if (maxWeight < 11100000 && (maxWeight < 11000000 || maxSize < 6)) {
      if (maxWeight < 10000000 && maxWeight >= 1110000) {
        return best.card(KING);
      }
      return S.bottom(best);
    }
    return best.card(ACE);
  }

  /**
   * Reply to Wh's latest discard, ArPron[Pronos]: Card.NONE if Wh already discarded earlier, if
   * Plr is void in that suit, or if our own first recorded discard was in the same suit; otherwise
   * Card.fromIndex(1) when the discard is queen or higher or we started with at most three cards
   * of that suit. It must run right after Conclusion fills the entry.
   */
  Card TrustPronosW() {
    for (int i = 1; i < Pronos; i++) {
      if (ArPron[i].who == 1) {
        return Card.NONE;
      }
    }
    Suit suit = ArPron[Pronos].card.suit;
    if (PlrRenons.contains(suit)) {
      return Card.NONE;
    }
    if (ArPron[1].who == 0 && ArPron[1].card.suit == suit) {
      return Card.NONE;
    }
    return ArPron[Pronos].card.rank.checkRange(QUEEN, ACE) || S0.suitSize(suit) <= 3 ? Card.fromIndex(1)
        : Card.NONE;
  }

  /**
   * Called from Calculate.run when Plr > 0, GoOn holds and we lead the trick.
   */
  void whist1() {
    new Whist1(this).run();
  }

  /**
   * Called from Calculate.run when Plr > 0, GoOn holds and one or two cards are already on the
   * table.
   */
  void whist23() {
    new Whist23(this).run();
  }

  /**
   * Starting from a suit, keeps stepping away while the suit is in SuspSuits: removes it from
   * Test, lets SearchUp pick a new Ee, and accepts that card if its AA is within tolerance of the
   * original best. Removed suits stay out of Test after the call. When a step is rejected or Test
   * runs empty, Ee goes back to the original best and that suit is returned.
   */
  Suit SuitControl(Suit suit) {
    // Zero tolerance when the best card got a vote in every deal (AA equals Bros) after the first
    // trick, so only an equally scored card can replace it.
    double tolerance = AA[Ee.index] == Bros && N0 < 10 ? 0.0 : Err;
    Card best = Ee;
    for (; SuspSuits.contains(suit); suit = Ee.suit) {
      Test.remove(suit);
      if (Test.isEmpty()) {
        Ee = best;
        return Ee.suit;
      }
      SearchUp(Card.FIRST);
      // Example: best AA 100, new AA 85 is a loss of 0.15, accepted under Err but rejected under
      // zero tolerance; the negated test also rejects when both AA are 0 and the ratio is NaN.
      if (!(1.0 - (double) AA[Ee.index] / AA[best.index] <= tolerance)) {
        Ee = best;
        suit = Ee.suit;
        break;
      }
    }
    return suit;
  }

  void insurance() {
    new Insurance(this).run();
  }

  /**
   * Counts tricks our cards of a suit take if the others lead their highest card each round; the
   * others are the unknown cards Plr does not lack. Rounds stop when either side runs out; we win
   * with our top card when it is higher, else throw our lowest. Example: our A,10 against K,Q,J
   * gives two rounds, A beats K, then 10 loses to Q, so 1.
   */
  int WhistTricks(CardSet cards, Suit suit) {
    CardSet mine = new CardSet(cards);
    CardSet others = SX.without(No[Plr]);
    int rounds = mine.suitSize(suit);
    int othersSize = others.suitSize(suit);
    if (othersSize < rounds) {
      rounds = othersSize;
    }
    int tricks = 0;
    for (int round = 1; round <= rounds; round++) {
      Card card = others.top(suit);
      others.remove(card);
      if (mine.top(suit).index > card.index) {
        mine.remove(mine.top(suit));
        tricks++;
      } else {
        mine.remove(mine.bottom(suit));
      }
    }
    return tricks;
  }

  /**
   * Builds Test and scores AA; Whist1 and Whist23 call it and then insurance.
   */
  @Override
  protected void select() {
    new Select(this).run();
  }

  void generate(CardSet[] sets) {
    new Generate(this, sets).run();
  }

  /**
   * One decision; its fields alias the fragment's sets, so everything run changes stays in the
   * fragment, except hypotheses, which is new for each Calculate.
   */
  static final class Calculate {
    /**
     * Card chosen by run, from a shortcut or from Rand.
     */
    public Card result;

    final FragmentPlayBlind mFragment;
    /**
     * One-based index of the finished trick being replayed; Conclusion compares it with
     * tricks.size() to recognise the last finished trick.
     */
    int AnalTrick;

    final CardSet FWidow;
    final CardSet FDiscard;
    final CardSet mySuitCards;
    final CardSet initialCards;
    final CardSet unknownCards;
    final CardSet OutCards;
    final CardSet[] Fact;
    final CardSet[] hypotheses = newCardSetArray();
    final CardSet[] noSets;
    final CardSet[] OutPlay;
    final int[] trickCounts;
    final List<Trick> tricks;

    public Calculate(FragmentPlayBlind fragmentPlayBlind) {
      mFragment = fragmentPlayBlind;
      FWidow = mFragment.FWidow;
      FDiscard = mFragment.FDiscard;
      mySuitCards = mFragment.S;
      initialCards = mFragment.S0;
      unknownCards = mFragment.SX;
      OutCards = mFragment.OutCards;
      Fact = mFragment.Fact;
      noSets = mFragment.No;
      OutPlay = mFragment.OutPlay;
      trickCounts = mFragment.Trk;
      tricks = mFragment.TT;
    }

    /**
     * The order of steps matters: reset, replay finished tricks, read the table trick, merge into
     * No, then decide.
     */
    public void run(Trick TableTrick) {

      // Unknown is the allowed overlap of the two No sets; an unwidow contract drops widow and
      // discard knowledge and always allows 2.
      mFragment.Unknown = mFragment.Plr == 0 ? 0 : 2;
      if (mFragment.Contract.unwidow) {
        FWidow.clear();
        FDiscard.clear();
        mFragment.Unknown = 2;
      }
      mFragment.Kz = mFragment.Contract.trump;
      mFragment.Lev = mFragment.Contract.level;
      // Rebuild our hand and the unknown set from the starting hand on every call, because the
      // replay below removes played cards again; this also undoes any cards Whist1 took out of S.
      mySuitCards.replace(initialCards);
      unknownCards.replace(CardSet.ALL).remove(mySuitCards);
      // When Plr is 0 our discard is known to us, so it is not among the unknown cards.
      if (mFragment.Plr == 0) {
        unknownCards.remove(FDiscard);
      }

      // Trick counts, lacks and played cards start empty and are rebuilt by the replay.
      for (int i = 0; i <= 2; i++) {
        trickCounts[i] = 0;
        Fact[i].clear();
        hypotheses[i].clear();
        OutPlay[i].clear();
      }
      // Fact[Wh] starts as the widow cards and Fact[Plr] as the FactPlr given to Initiate.
      if (mFragment.Plr > 0) {
        Fact[mFragment.Wh].replace(FWidow);
        Fact[mFragment.Plr].replace(mFragment.FactPlr);
        mFragment.PartSuit = mFragment.PartnerSuit();
        mFragment.GoOnSuit = Suit.NONE;
      }
      mFragment.PlrRenons.clear();
      mFragment.PlrSuit = Suit.NONE;
      mFragment.Pronos = 0;
      mFragment.MFP = 0;
      mFragment.SpecSuit = Suit.NONE;
      // Only when Invited and Kz.index is below Suit.NO_TRUMP.index. Ties: two four-card suits
      // clear SpecSuit but max stays 4, so a later five-card suit can still set it; a final max
      // under 4 clears it.
      if (mFragment.Invited && mFragment.Kz.index < Suit.NO_TRUMP.index) {
        int max = -1;
        for (Suit suit : Suit.SUITS) {
          int n = mySuitCards.suitSize(suit);
          if (suit != mFragment.Kz && suit != mFragment.PartSuit && n >= max)
            if (n == max)
              mFragment.SpecSuit = Suit.NONE;
            else {
              mFragment.SpecSuit = suit;
              max = n;
            }
        }
        if (max < 4)
          mFragment.SpecSuit = Suit.NONE;
      }


      // Replay each finished trick with all three cards; both limits are 10 - AnalTrick, the
      // tricks still to come after it.
      for (AnalTrick = 1; AnalTrick <= tricks.size(); AnalTrick++)
        conclusion(tricks.get(AnalTrick - 1),
            3, 10 - AnalTrick, 10 - AnalTrick);

      // Hand0 must be set here from the table trick, because Conclusion re-derives Hand0 only from
      // tricks that contain one of our cards.
      mFragment.N0 = 10 - tricks.size();
      mFragment.E1 = TableTrick.turn1();
      mFragment.E2 = TableTrick.turn2();
      if (mFragment.E1 == Card.NONE) {
        mFragment.Hand0 = 1;
      } else if (mFragment.E2 == Card.NONE) {
        mFragment.Hand0 = 2;
      } else {
        mFragment.Hand0 = 3;
      }
      // With one card down it was played by seat 2; with two, by seats 1 and 2.
      switch (mFragment.Hand0) {
        case 1:
          mFragment.Sut = Suit.NONE;
          break;
        case 2:
          conclusion(TableTrick, 1, mFragment.N0 - 1, mFragment.N0);
          break;
        case 3:
          conclusion(TableTrick, 2, mFragment.N0 - 1, mFragment.N0 - 1);
          break;
      }
      // No joins Fact and hypotheses per seat; SXnet drops the unknown cards both seats are taken
      // to lack.
      noSets[1].replace(Fact[1], hypotheses[1]);
      noSets[2].replace(Fact[2], hypotheses[2]);
      mFragment.SXnet.replace(unknownCards).remove(CardSet.common(noSets[1], noSets[2]));

      // PlrSuit is dropped when each unknown card of it is lacked by at least one seat.
      if (unknownCards.extract(mFragment.PlrSuit).lessOrEqual(new CardSet(noSets[1], noSets[2])))
        mFragment.PlrSuit = Suit.NONE;
      // Shortcut when Plr is 0 and we play second: with the Sut.cardSet(JACK, KING) cards all ours
      // and the Sut.cardSet(QUEEN, ACE) cards all unknown and lacked by neither seat, play jack or
      // king at random without any deals.
      if (mFragment.Plr == 0 && mFragment.Hand0 == 2) {
        if (mFragment.Sut.cardSet(JACK, KING).lessOrEqual(mySuitCards)
            && mFragment.Sut.cardSet(QUEEN, ACE).lessOrEqual(unknownCards)
            && mFragment.Sut.cardSet(QUEEN, ACE).retain(new CardSet(noSets[1], noSets[2]))
                .isEmpty()) {
          // getNextRandom() below 0.8 gives the jack, so roughly four times in five.
          if (mFragment.mRandomProducer.getNextRandom() < .8)
            result = mFragment.Sut.card(JACK);
          else
            result = mFragment.Sut.card(KING);
          return;
        }
        // Second shortcut: in a trump game, a side suit led where we started and still stand with
        // exactly three cards, ace without queen or king, and seat 1 may still hold a trump, the
        // ace is played at once.
        if (mFragment.Kz.index < Suit.NO_TRUMP.index && mFragment.Sut != mFragment.Kz
            && mySuitCards.suitSize(mFragment.Sut) == 3
            && initialCards.suitSize(mFragment.Sut) == 3
            && mySuitCards.contains(mFragment.Sut, ACE)
            && CardSet.common(mFragment.Sut.cardSet(QUEEN, KING), mySuitCards).isEmpty()
            && !unknownCards.extract(mFragment.Kz).lessOrEqual(noSets[1])) {
          result = mFragment.Sut.card(ACE);
          return;
        }
      }
      // OutCards is the unknown cards plus the card leading on the table: E2 when More ranks it
      // above E1, else E1.
      OutCards.replace(unknownCards);
      if (mFragment.Hand0 == 3 && mFragment.More(mFragment.E2, mFragment.E1))
        OutCards.add(mFragment.E2);
      else
        OutCards.add(mFragment.E1);
      // GoOn decides whether to run the full search; otherwise only MinSeq and MaxSeq are set
      // before Rand.
      if (mFragment.GoOn()) {
        if (mFragment.Plr == 0)
          mFragment.select();
        else if (mFragment.Hand0 == 1)
          mFragment.whist1();
        else
          mFragment.whist23();
      } else {
        mFragment.MinSeq = mFragment.Plr > 0 && mFragment.Hand0 > 1;
        // MaxSeq holds when Plr > 0 leads, or when Plr is 0 and Ee beats every table card
        // according to More.
        mFragment.MaxSeq = mFragment.Plr > 0 && mFragment.Hand0 == 1 || mFragment.Plr == 0
            && (mFragment.Hand0 == 2 && mFragment.More(mFragment.Ee, mFragment.E1)
                || mFragment.Hand0 == 3 && mFragment.More(mFragment.Ee, mFragment.E1)
                && mFragment.More(mFragment.Ee, mFragment.E2));
      }
      result = mFragment.Rand();
    }

    private void conclusion(Trick T, int NCard, int limit1, int limit2) {
      new Conclusion(this, T, NCard, limit1, limit2).run();
    }

    /**
     * Reads one trick of NCard cards (1 to 3) and adds what it implies to Fact, hypotheses,
     * PlrRenons, ArPron, OutPlay and the trick counts; at the end it prunes hypotheses that
     * contradict Fact, each other or the card limits.
     */
    private static final class Conclusion {

      private final Pronos[] ArPron;
      private final CardSet mySuitCards;
      private final CardSet initialCards;
      private final CardSet unknownCards;
      private final CardSet FWidow;
      private final CardSet FDiscard;
      private final CardSet NoneSnos;
      private final CardSet NoneSnos2;
      private final CardSet[] Fact;
      private final CardSet[] hypotheses;
      private final CardSet[] OutPlay;
      private final CardSet[] noSets;
      private final Suit.SuitSet PlrRenons;
      private final int[] trickCounts;
      /**
       * Seat of the card being examined, (T - Hand0 + 3) % 3: 0 is ours and seats follow in
       * playing order; e.g. with Hand0 2, turn 1 is seat 2 and turn 3 seat 1. Several steps reuse
       * it as scratch.
       */
      private int opponentSeat;
      private final Calculate mCalculate;
      private final Trick trick;
      final int NCard;
      final int limit1;
      final int limit2;
      private Card CPron;
      private Card Turn;

      public Conclusion(Calculate calculate, Trick trick, int nCard, int limit1, int limit2) {
        mCalculate = calculate;
        ArPron = mCalculate.mFragment.ArPron;
        mySuitCards = mCalculate.mySuitCards;
        initialCards = mCalculate.initialCards;
        unknownCards = mCalculate.unknownCards;
        FWidow = mCalculate.mFragment.FWidow;
        FDiscard = mCalculate.mFragment.FDiscard;
        NoneSnos = mCalculate.mFragment.NoneSnos;
        NoneSnos2 = mCalculate.mFragment.NoneSnos2;
        Fact = mCalculate.mFragment.Fact;
        hypotheses = mCalculate.hypotheses;
        OutPlay = mCalculate.mFragment.OutPlay;
        noSets = mCalculate.mFragment.No;
        PlrRenons = mCalculate.mFragment.PlrRenons;
        trickCounts = mCalculate.mFragment.Trk;
        this.trick = trick;
        NCard = nCard;
        this.limit1 = limit1;
        this.limit2 = limit2;
      }

      /**
       * Cards treated as visible when looking for the next known card below a played one: our
       * current hand, our discard when Plr is 0, and still-unknown widow cards unless opponentSeat
       * is Plr. It reads opponentSeat as the first loop of run left it, the seat of the trick's
       * last card.
       */
      private CardSet Cards() {
        CardSet ret = mySuitCards.clone();
        if (mCalculate.mFragment.Plr == 0)
          ret.add(FDiscard);
        if (opponentSeat != mCalculate.mFragment.Plr)
          ret.add(CardSet.common(FWidow, unknownCards));
        return ret;
      }

      /**
       * Splits the unknown cards of Sut after a ruff pattern. Example: we held one card of Sut and
       * three are unknown: H is the highest unknown one plus unknown widow cards of Sut, H1 the
       * other two. Only if H1 is non-empty and neither assignment clashes with the No sets is Wh
       * assumed to lack H and Plr to lack H1; NoneSnos2 and NoneSnos record them so Generate
       * enforces the split.
       */
      private void TransferHyp() {
        CardSet H;
        if (initialCards.suitSize(mCalculate.mFragment.Sut) == 1
            && unknownCards.suitSizeIsBetween(mCalculate.mFragment.Sut, 2, 3)) {
          H = new CardSet(unknownCards.top(mCalculate.mFragment.Sut));
        } else if (initialCards.suitSize(mCalculate.mFragment.Sut) == 0
            && unknownCards.suitSizeIsBetween(mCalculate.mFragment.Sut, 4, 6)) {
          Card Prt1 = unknownCards.top(mCalculate.mFragment.Sut);
          Card Prt2 = unknownCards.without(Prt1).top(mCalculate.mFragment.Sut);
          H = new CardSet(Prt1,
              Prt2);
        } else {
          return;
        }
        H.add(CardSet.common(FWidow, CardSet.ofSuit(mCalculate.mFragment.Sut), unknownCards));
        CardSet H1 = unknownCards.extract(mCalculate.mFragment.Sut).remove(H);
        if (!H1.isEmpty()
            && new CardSet(hypotheses[mCalculate.mFragment.Plr], Fact[mCalculate.mFragment.Plr])
                .retain(H).isEmpty()
            && new CardSet(hypotheses[mCalculate.mFragment.Wh], Fact[mCalculate.mFragment.Wh])
                .retain(H1).isEmpty()) {
          hypotheses[mCalculate.mFragment.Wh].add(H);
          hypotheses[mCalculate.mFragment.Plr].add(H1);
          NoneSnos2.add(H);
          NoneSnos.add(H1);
        }
      }

      /**
       * Callers pass the winner's seat as R. When Plr did not win, both later cards followed suit
       * and Plr has already played the ace of Sut, Plr is assumed to lack the king.
       */
      private void KingHyp(int R) {
        if (mCalculate.mFragment.Plr != R && trick.turn2().suit == mCalculate.mFragment.Sut
            && trick.turn3().suit == mCalculate.mFragment.Sut
            && OutPlay[mCalculate.mFragment.Plr].contains(mCalculate.mFragment.Sut,
                ACE)) {
          hypotheses[mCalculate.mFragment.Plr].add(mCalculate.mFragment.Sut, KING);
          NoneSnos.add(mCalculate.mFragment.Sut, KING);
        }
      }

      public void run() {
        // Hand0 becomes our position whenever one of the trick's cards came from our starting
        // hand; for the table trick it keeps the value Calculate.run set.
        mCalculate.mFragment.Sut = trick.turn1().suit;
        for (int T = 1; T <= NCard; T++) {
          if (initialCards.contains(trick.turn(T))) {
            mCalculate.mFragment.Hand0 = T;
          }
        }
        // First pass: note renounces and discards, and take every played card out of the unknown
        // set and, when ours, out of our hand.
        for (int T = 1; T <= NCard; T++) {
          opponentSeat = (T - mCalculate.mFragment.Hand0 + 3) % 3;
          if (trick.turn(T).suit != mCalculate.mFragment.Sut) {
            if (mCalculate.mFragment.Plr > 0) {
              if (opponentSeat == mCalculate.mFragment.Plr) {
                PlrRenons.add(mCalculate.mFragment.Sut);
              }
              // Only discards are logged in ArPron; a trump played on another suit is not.
              if (trick.turn(T).suit != mCalculate.mFragment.Kz) {
                mCalculate.mFragment.Pronos++;
                if (opponentSeat == 0) {
                  ArPron[mCalculate.mFragment.Pronos].who = 0;
                  ArPron[mCalculate.mFragment.Pronos].card = trick.turn(T);
                  // Only our first discard receives a Candidate reply; later ones store Card.NONE.
                  if (mCalculate.mFragment.MFP > 0) {
                    ArPron[mCalculate.mFragment.Pronos].my_card = Card.NONE;
                  } else {
                    mCalculate.mFragment.MFP = mCalculate.mFragment.Pronos;
                    CPron = mCalculate.mFragment.Candidate();
                    ArPron[mCalculate.mFragment.Pronos].my_card = CPron;
                  }
                } else if (opponentSeat == mCalculate.mFragment.Wh) {
                  ArPron[mCalculate.mFragment.Pronos].who = 1;
                  ArPron[mCalculate.mFragment.Pronos].card = trick.turn(T);
                  ArPron[mCalculate.mFragment.Pronos].my_card = mCalculate.mFragment.TrustPronosW();
                }
              }
            }
          }
          unknownCards.remove(trick.turn(T));
          if (opponentSeat == 0) {
            mySuitCards.remove(trick.turn(T));
          }
        }
        // Must come after the first pass, since Cards() uses our hand without this trick's cards
        // and the opponentSeat that pass left.
        CardSet SAll_OPlayed = Cards();
        for (int T0 = 1; T0 <= NCard; T0++) {
          // An off-suit card makes its seat void in Sut, and a non-trump off-suit card void in
          // trumps as well.
          if (trick.turn(T0).suit != mCalculate.mFragment.Sut) {
            opponentSeat = (T0 - mCalculate.mFragment.Hand0 + 3) % 3;
            Fact[opponentSeat].add(mCalculate.mFragment.Sut);
            if (trick.turn(T0).suit != mCalculate.mFragment.Kz)
              Fact[opponentSeat].add(mCalculate.mFragment.Kz);
          } else
            for (int T = T0 + 1; T <= NCard; T++) {
              // A following card lower than an earlier card of the suit is taken as its seat's
              // cheapest card: scanning down from just below it, the first visible card (or the
              // third card when the lower card was second) marks a break, and all cards below the
              // break are assumed absent. Example: a seat drops the 10 under a king while we hold
              // the 8 and the 9 is unknown: the scan passes the 9, stops at the 8, and the cards
              // below the 8 are added. The rule is skipped when Plr played second and did not
              // follow.
              if (trick.turn(T).suit == mCalculate.mFragment.Sut
                  && trick.turn(T).index < trick.turn(T0).index
                  && (mCalculate.mFragment.Plr != (5 - mCalculate.mFragment.Hand0) % 3 || trick.turn2().suit == mCalculate.mFragment.Sut)) {
                opponentSeat = (T - mCalculate.mFragment.Hand0 + 3) % 3;
                for (Card C : CardRangeBuilder.CardRangeDown(trick.turn(T).prev(),
                    trick.turn(T).suit.firstCard().next())) {
                  if (SAll_OPlayed.contains(C)
                      || T == 2 && NCard == 3 && C == trick.turn3()) {
                    hypotheses[opponentSeat].addRange(trick.turn(T).suit.firstCard(), C.prev());
                    break;
                  }
                }
              }
            }
        }
        // Plr led and the second card beats it: that seat is assumed to have won as cheaply as it
        // could, lacking the cards from just above the lead up to the first visible break under
        // its card, or, when its card is not in Sut, the cards of its suit below that break.
        if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3 && NCard >= 2
            && mCalculate.mFragment.More(trick.turn2(), trick.turn1())
        ) {
          opponentSeat = (5 - mCalculate.mFragment.Hand0) % 3;
          if (trick.turn2().suit == mCalculate.mFragment.Sut)
            for (Card C : CardRangeBuilder.CardRangeDown(trick.turn2().prev(),
                trick.turn1().next(2))) {
              if (SAll_OPlayed.contains(C)
                  || NCard == 3 && C == trick.turn3()) {
                hypotheses[opponentSeat].addRange(trick.turn1().next(), C.prev());
                break;
              }
            }
          else {
            for (Card C : CardRangeBuilder.CardRangeDown(trick.turn2().prev(),
                trick.turn2().suit.firstCard().next())) {
              if (SAll_OPlayed.contains(C)
                  || NCard == 3 && C == trick.turn3()) {
                hypotheses[opponentSeat].addRange(trick.turn2().suit.firstCard(), C.prev());
                break;
              }
            }
          }
        }
        // Plr plays third after a following second card: scanning up from above the lead, the
        // first visible card above the second card marks a break, and every card above it is
        // assumed absent from the second seat, with SpecCard taken out of the result (the king of
        // Sut unless the DUMMY conditions hold).
        if (mCalculate.mFragment.Plr == 3 - mCalculate.mFragment.Hand0 && NCard >= 2
            && trick.turn2().suit == mCalculate.mFragment.Sut
        ) {
          opponentSeat = (5 - mCalculate.mFragment.Hand0) % 3;
          Card SpecCard = mCalculate.mFragment.Hand0 != 3
              && !mCalculate.mFragment.Sut.cardSet(QUEEN, ACE).lessOrEqual(
                  new CardSet(mySuitCards, FDiscard))
              && (mCalculate.mFragment.Hand0 != 1 || !mCalculate.mFragment.Sut.range(QUEEN, ACE).retain(
                  mySuitCards).isEmpty()) ?
              Card.DUMMY :
              mCalculate.mFragment.Sut.card(KING);
          for (Card C : CardRangeBuilder.CardRangeUp(trick.turn1().next(),
              trick.turn1().suit.lastCard().prev())) {
            if (C.index > trick.turn2().index && (SAll_OPlayed.contains(C)
                || NCard == 3 && C == trick.turn3())) {
              hypotheses[opponentSeat].addRange(C.next(),
                  trick.turn1().suit.lastCard()).remove(
                      SpecCard);
              break;
            }
          }
        }
        // Plr, having already played the ace of Sut, is assumed to lack the king when Plr led
        // alone below our top card and Wh may still hold the suit, or when two following cards are
        // down, we hold the suit, and Plr's card is the lower one or our top beats both.
        if ((NCard == 1 && mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3
            && mySuitCards.top(mCalculate.mFragment.Sut).index > trick.turn1().index
            && !unknownCards.extract(mCalculate.mFragment.Sut).lessOrEqual(
                new CardSet(hypotheses[mCalculate.mFragment.Wh], Fact[mCalculate.mFragment.Wh]))
            || NCard == 2 && trick.turn2().suit == mCalculate.mFragment.Sut
            && mySuitCards.suitSize(mCalculate.mFragment.Sut) > 0
            && (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3 && trick.turn2().index > trick.turn1().index
            || mCalculate.mFragment.Plr == (5 - mCalculate.mFragment.Hand0) % 3 && trick.turn1().index > trick.turn2().index
            || mySuitCards.top(mCalculate.mFragment.Sut).index > trick.turn1().index
            && mySuitCards.top(mCalculate.mFragment.Sut).index > trick.turn2().index))
            && OutPlay[mCalculate.mFragment.Plr].contains(mCalculate.mFragment.Sut, ACE)
        ) {
          hypotheses[mCalculate.mFragment.Plr].add(mCalculate.mFragment.Sut, KING);
          NoneSnos.add(mCalculate.mFragment.Sut, KING);
        }
        // Plr led a trump, we started without trumps, Plr and Wh had each played exactly two, and
        // the lead beats the cards after it: Wh is assumed to lack the highest unknown trump.
        if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3
            && trick.turn1().suit == mCalculate.mFragment.Kz
            && initialCards.suitSize(mCalculate.mFragment.Kz) == 0
            && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Kz) == 2
            && OutPlay[mCalculate.mFragment.Wh].suitSize(mCalculate.mFragment.Kz) == 2
            && NCard >= 2 && mCalculate.mFragment.More(trick.turn1(), trick.turn2())
            && (NCard == 2 || mCalculate.mFragment.More(trick.turn1(), trick.turn3())))
          hypotheses[mCalculate.mFragment.Wh].add(unknownCards.top(mCalculate.mFragment.Kz));
        // Plr led a king and the ace of that suit is ours or lies in this trick: Wh is assumed to
        // lack the queen.
        if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3
            && trick.turn1().rank == KING && mCalculate.mFragment.Plr > 0
            && (mySuitCards.contains(mCalculate.mFragment.Sut, ACE)
                || NCard >= 2 && trick.turn2() == mCalculate.mFragment.Sut.card(ACE)
                    || NCard == 3 && trick.turn3() == mCalculate.mFragment.Sut.card(ACE))) {
          hypotheses[mCalculate.mFragment.Wh].add(mCalculate.mFragment.Sut, QUEEN);

          NoneSnos2.add(mCalculate.mFragment.Sut, QUEEN);
        }
        opponentSeat = (5 - mCalculate.mFragment.Hand0) % 3;
        // Plr led and the second card followed: a jack lead answered by the king means no queen; a
        // jack answered lower or by the ace means neither queen nor king; a queen or king lead
        // that the second card does not beat means neither king nor ace.
        if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3
            && NCard >= 2
            && trick.turn2().suit == mCalculate.mFragment.Sut)
          switch (trick.turn1().rank) {
            case JACK:
              if (trick.turn2().index >= trick.turn1().index
                  && trick.turn2().rank != ACE) {
                if (trick.turn2().rank == KING) {
                  hypotheses[opponentSeat].add(mCalculate.mFragment.Sut, QUEEN);
                  NoneSnos2.add(mCalculate.mFragment.Sut, QUEEN);
                }
              } else {
                CardSet H = mCalculate.mFragment.Sut.cards(QUEEN, KING);
                hypotheses[opponentSeat].add(H);
                NoneSnos2.add(H);
              }
              break;
            case QUEEN:
            case KING:
              if (trick.turn2().index < trick.turn1().index) {
                CardSet H = mCalculate.mFragment.Sut.cards(KING, ACE);
                hypotheses[opponentSeat].add(H);
                NoneSnos2.add(H);
              }
              break;
          }

        // Leader other than Plr: a lead for which checkRange(R_10, QUEEN) holds means lacking the
        // next card up; a lead of queen or lower that everyone followed means lacking the suit's
        // last card, except when Plr is 0 and we play second.
        opponentSeat = (4 - mCalculate.mFragment.Hand0) % 3;
        if (opponentSeat != mCalculate.mFragment.Plr) {
          if (trick.turn1().rank.checkRange(R_10, QUEEN)) {
            hypotheses[opponentSeat].add(trick.turn1().next());
          }
          if (trick.turn1().rank.index <= QUEEN.index && (
          (mCalculate.mFragment.Plr != 0 || mCalculate.mFragment.Hand0 != 2) && (NCard == 1
              || trick.turn2().suit == mCalculate.mFragment.Sut
              && (NCard == 2 || trick.turn3().suit == mCalculate.mFragment.Sut)))
          ) {
            hypotheses[opponentSeat].add(trick.turn1().suit.lastCard());
          }
          // Only one unknown card left in PlrSuit after Plr has played two of it: the leader is
          // assumed to lack it.
          if (NCard == 1 && mCalculate.mFragment.Sut == mCalculate.mFragment.PlrSuit
              && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Sut) == 2
              && unknownCards.suitSize(mCalculate.mFragment.Sut) == 1) {
            hypotheses[opponentSeat].add(unknownCards.top(mCalculate.mFragment.Sut));
            NoneSnos.add(unknownCards.top(mCalculate.mFragment.Sut));
          }
        }

        // Two cards down, the second following in PlrSuit, one unknown card left: Wh is assumed to
        // lack it.
        if (NCard == 2 && mCalculate.mFragment.Sut == mCalculate.mFragment.PlrSuit
            && trick.turn2().suit == mCalculate.mFragment.Sut
            && unknownCards.suitSize(mCalculate.mFragment.Sut) == 1) {
          hypotheses[mCalculate.mFragment.Wh].add(unknownCards.top(mCalculate.mFragment.Sut));
          NoneSnos.add(unknownCards.top(mCalculate.mFragment.Sut));
        }
        // Plr is seat 1 and a second card followed in a side suit while the lead was below it or
        // below our top: if Plr has played the suit before and one unknown card remains, seat 2 is
        // assumed to lack it; otherwise the suit becomes PlrSuit.
        if (NCard == 2 && mCalculate.mFragment.Plr == 1
            && mCalculate.mFragment.Sut != mCalculate.mFragment.Kz
            && trick.turn2().suit == mCalculate.mFragment.Sut
            && (trick.turn1().index < trick.turn2().index || trick.turn1().index < mySuitCards.top(
                mCalculate.mFragment.Sut).index))
          if (unknownCards.suitSize(mCalculate.mFragment.Sut) == 1
              && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Sut) >= 1) {
            hypotheses[2].add(unknownCards.top(mCalculate.mFragment.Sut));
            NoneSnos.add(unknownCards.top(mCalculate.mFragment.Sut));
          } else
            mCalculate.mFragment.PlrSuit = mCalculate.mFragment.Sut;
        if (NCard == 3) {
          if (mCalculate.mFragment.Sut == mCalculate.mFragment.PlrSuit
              && trick.turn2().suit == mCalculate.mFragment.Sut && trick.turn3().suit == mCalculate.mFragment.Sut
              && unknownCards.suitSize(mCalculate.mFragment.Sut) == 1) {
            hypotheses[mCalculate.mFragment.Wh].add(unknownCards.top(mCalculate.mFragment.Sut));
            NoneSnos.add(unknownCards.top(mCalculate.mFragment.Sut));
          }
          // The same rule for full tricks led by Plr > 0 in a side suit when the lead does not
          // beat both followers.
          if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3
              && mCalculate.mFragment.Plr > 0 && mCalculate.mFragment.Sut != mCalculate.mFragment.Kz
              && trick.turn2().suit == mCalculate.mFragment.Sut && trick.turn3().suit == mCalculate.mFragment.Sut)
              if (trick.turn1().index < trick.turn2().index || trick.turn1().index < trick.turn3().index)
                if (unknownCards.suitSize(mCalculate.mFragment.Sut) == 1
                    && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Sut) >= 1) {
                  hypotheses[mCalculate.mFragment.Wh].add(unknownCards.top(mCalculate.mFragment.Sut));
                  NoneSnos.add(unknownCards.top(mCalculate.mFragment.Sut));
                } else mCalculate.mFragment.PlrSuit = mCalculate.mFragment.Sut;

          // opponentSeat is the third card's seat for the rest of this block. The winner is
          // decided with More: first card if it beats both, else the third if the second does not
          // beat it, else the second. Trk is indexed by the winner's seat counted from Plr, so
          // index 0 is a trick for Plr; e.g. Hand0 1 and Plr 2 with our lead winning give index 1.
          opponentSeat = 3 - mCalculate.mFragment.Hand0;
          if (mCalculate.mFragment.More(trick.turn1(), trick.turn2())
              && mCalculate.mFragment.More(trick.turn1(), trick.turn3())) {
            trickCounts[(7 - (mCalculate.mFragment.Hand0 + mCalculate.mFragment.Plr)) % 3]++;
            KingHyp((4 - mCalculate.mFragment.Hand0) % 3);
            if (mCalculate.mFragment.Plr == (4 - mCalculate.mFragment.Hand0) % 3) {
              // Plr led and won: the third seat is assumed to hold nothing higher in that suit.
              hypotheses[opponentSeat].addRange(trick.turn1().next(), trick.turn1().suit.lastCard());
            }
          } else if (!mCalculate.mFragment.More(trick.turn2(), trick.turn3())) {
            trickCounts[(6 - (mCalculate.mFragment.Hand0 + mCalculate.mFragment.Plr)) % 3]++;
            KingHyp(opponentSeat);
            // Turn is the higher of the first two cards per More; the third seat is assumed to
            // have beaten it as cheaply as possible, in its own suit or, when it ruffed, with its
            // lowest trumps up to the visible break.
            Turn = mCalculate.mFragment.More(trick.turn1(), trick.turn2()) ? trick.turn1() : trick.turn2();
            if (trick.turn3().suit == Turn.suit) {
              for (Card C : CardRangeBuilder.CardRangeDown(trick.turn3().prev(),
                  Turn.next(2))) {
                if (SAll_OPlayed.contains(C)) {
                  hypotheses[opponentSeat].addRange(Turn.next(), C.prev());
                  break;
                }
              }
            } else {
              for (Card C : CardRangeBuilder.CardRangeDown(trick.turn3().prev(),
                  trick.turn3().suit.firstCard().next())) {
                if (SAll_OPlayed.contains(C)) {
                  hypotheses[opponentSeat].addRange(trick.turn3().suit.firstCard(), C.prev());
                  break;
                }
              }
            }
          } else {
            trickCounts[(5 - (mCalculate.mFragment.Hand0 + mCalculate.mFragment.Plr)) % 3]++;
            KingHyp((5 - mCalculate.mFragment.Hand0) % 3);
            // Plr won with the second card and the third followed that card's suit: the third seat
            // is assumed to hold nothing above it.
            if (mCalculate.mFragment.Plr == (5 - mCalculate.mFragment.Hand0) % 3
                && trick.turn2().suit == trick.turn3().suit) {
              hypotheses[opponentSeat].addRange(trick.turn2().next(), trick.turn2().suit.lastCard());
            }
          }

          // Runs only for the last finished trick, where AnalTrick equals tricks.size(); the table
          // trick never gets here since its NCard is below 3.
          if (mCalculate.AnalTrick == mCalculate.tricks.size()) {
            // Wh led a side suit won high by a later seat while Plr, never having played the suit,
            // still may hold trumps against a short known trump count: Wh is assumed void in the
            // whole suit.
            if (mCalculate.mFragment.Plr > 0
                && mCalculate.mFragment.Wh == (4 - mCalculate.mFragment.Hand0) % 3
                && mCalculate.mFragment.Sut != mCalculate.mFragment.Kz
                && trick.turn2().suit == mCalculate.mFragment.Sut && trick.turn3().suit == mCalculate.mFragment.Sut
                && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Sut) == 0
                && initialCards.suitSizeIsBetween(mCalculate.mFragment.Sut, 4, 5)
                && !unknownCards.extract(mCalculate.mFragment.Kz).lessOrEqual(noSets[mCalculate.mFragment.Wh])
                && OutPlay[mCalculate.mFragment.Wh].suitSize(mCalculate.mFragment.Kz)
                    + initialCards.suitSize(mCalculate.mFragment.Kz) < 4
                && (mCalculate.mFragment.Hand0 == 2 && trick.turn2().rank.index >= KING.index
                    && trick.turn2().index > trick.turn1().index && trick.turn2().index > trick
                    .turn3().index
                    || trick.turn3().rank.index >= KING.index
                    && trick.turn3().index > trick.turn1().index && trick.turn3().index > trick
                        .turn2().index)
                &&
                CardSet.common(CardSet.ofSuit(mCalculate.mFragment.Sut),
                    unknownCards,
                    new CardSet(hypotheses[mCalculate.mFragment.Plr], Fact[mCalculate.mFragment.Plr]))
                    .isEmpty()) {
              hypotheses[mCalculate.mFragment.Wh].add(mCalculate.mFragment.Sut);
            }
            // If our lowest trump adds no trump trick and the trick showed a trump and a follow in
            // the listed order, TransferHyp splits the remaining cards of Sut.
            if (mCalculate.mFragment.Plr > 0 && mCalculate.mFragment.Sut != mCalculate.mFragment.Kz
                && mySuitCards.suitSize(mCalculate.mFragment.Kz) > 0) {
              int trick1 = mCalculate.mFragment.WhistTricks(mySuitCards,
                  mCalculate.mFragment.Kz);
              if (
              trick1 == mCalculate.mFragment.WhistTricks(mySuitCards.without(mySuitCards
                  .bottom(mCalculate.mFragment.Kz)), mCalculate.mFragment.Kz)
                  && (mCalculate.mFragment.Hand0 == 2 && trick.turn2().suit == mCalculate.mFragment.Kz
                      && trick.turn3().suit == mCalculate.mFragment.Sut || mCalculate.mFragment.Hand0 == 3
                      && trick.turn2().suit == mCalculate.mFragment.Sut
                      && trick.turn3().suit == mCalculate.mFragment.Kz))
                TransferHyp();
            }

            // We led a side suit Plr had never played, both followed lower, and neither seat is
            // known to lack all its unknown cards: Whist1 may lead it again.
            if (mCalculate.mFragment.Plr > 0 && mCalculate.mFragment.Hand0 == 1
                && mCalculate.mFragment.Sut != mCalculate.mFragment.Kz
                && OutPlay[mCalculate.mFragment.Plr].suitSize(mCalculate.mFragment.Sut) == 0
                && trick.turn2().suit == mCalculate.mFragment.Sut && trick.turn3().suit == mCalculate.mFragment.Sut
                && trick.turn1().index > trick.turn2().index && trick.turn1().index > trick.turn3().index
                && !unknownCards.extract(mCalculate.mFragment.Sut).lessOrEqual(
                    CardSet.common(new CardSet(hypotheses[mCalculate.mFragment.Wh], Fact[mCalculate.mFragment.Wh]), unknownCards))
                && !unknownCards.extract(mCalculate.mFragment.Sut).lessOrEqual(
                    CardSet.common(new CardSet(hypotheses[mCalculate.mFragment.Plr], Fact[mCalculate.mFragment.Plr]), unknownCards)))
              mCalculate.mFragment.GoOnSuit = mCalculate.mFragment.Sut;
          }
          // Seat i played turn (Hand0 + i - 1) % 3 + 1; e.g. Hand0 2 maps seat 0 to turn 2, seat 1
          // to turn 3, seat 2 to turn 1.
          for (int i = 0; i <= 2; i++)
            OutPlay[i].add(trick.turn((mCalculate.mFragment.Hand0 + i - 1) % 3 + 1));
        }
        // Pruning: lacks count only over unknown cards, and since at most Unknown unknown cards
        // can be lacked by both seats, a hypothesis overlapping the other seat's Fact beyond that
        // gives way to the Fact.
        Fact[1].retain(unknownCards);
        Fact[2].retain(unknownCards);
        hypotheses[1].retain(unknownCards);
        if (CardSet.common(hypotheses[1], Fact[2]).count() > mCalculate.mFragment.Unknown) {
          hypotheses[1].remove(Fact[2]);
        }
        hypotheses[2].retain(unknownCards);
        if (CardSet.common(hypotheses[2], Fact[1]).count() > mCalculate.mFragment.Unknown) {
          hypotheses[2].remove(Fact[1]);
        }
        // hypotheses[0] is overwritten here with the cards both seats are assumed to lack; e.g.
        // with Unknown 2, three such cards drop out of both seats' hypotheses.
        hypotheses[0].replace(hypotheses[1]).retain(hypotheses[2]);

        if (hypotheses[0].count() > mCalculate.mFragment.Unknown) {
          hypotheses[1].remove(hypotheses[0]);
          hypotheses[2].remove(hypotheses[0]);
        }
        // A seat lacking more than its limit plus Unknown cards loses all its hypotheses rather
        // than a trimmed part; e.g. limit1 7 and Unknown 2 clear seat 1 above 9.
        if (new CardSet(Fact[1], hypotheses[1]).count() > limit1 + mCalculate.mFragment.Unknown) {
          hypotheses[1].clear();
        }
        if (new CardSet(Fact[2], hypotheses[2]).count() > limit2 + mCalculate.mFragment.Unknown) {
          hypotheses[2].clear();
        }
        // Still too much shared absence after that: both seats' hypotheses are dropped and only
        // Fact remains.
        if (CardSet.common(new CardSet(Fact[1], hypotheses[1]),
            new CardSet(Fact[2], hypotheses[2])).count() > mCalculate.mFragment.Unknown) {
          hypotheses[1].clear();
          hypotheses[2].clear();
        }
      }
    }
  }

  /**
   * Builds one random layout of the unknown cards into Hnd[1] and Hnd[2], N0 cards each, treating
   * the given sets as the cards each seat lacks. When Plr is 0 each seat gets what the other lacks
   * and is topped up at random. Otherwise Plr and Wh are filled in stages (forced trumps, aces and
   * marked cards, suits Wh lacks, a trump quota for Plr, then random cards), while up to NSnos
   * cards are set aside for neither hand.
   */
  static final class Generate {
    private final FragmentPlayBlind mFragment;
    /**
     * NSnos counts cards that may still go to neither hand; SnosCards spends it. Deficit is the
     * trump quota still to give Plr.
     */
    private int Deficit, NSnos;
    /**
     * T holds cards both seats lack and later Plr's pool; T1 is scratch for the random loop.
     */
    private final CardSet T = new CardSet(), T1 = new CardSet();
    private final CardSet CandSnos = new CardSet();
    /**
     * X holds free non-trump cards that neither seat lacks, Xkz the free trumps.
     */
    private final CardSet X = new CardSet(), Xkz = new CardSet();
    private final CardSet[] No = newCardSetArray(), Hnd;
    private final CardSet[] OutPlay;
    private final CardSet NoneSnos, NoneSnos2, S0, SX;

    /**
     * Works on its own No array filled from no_try, so the removals below leave the caller's sets
     * as they were.
     */
    public Generate(FragmentPlayBlind fragmentPlayBlind, CardSet[] no_try) {
      mFragment = fragmentPlayBlind;
      Hnd = mFragment.Hnd;
      OutPlay = mFragment.OutPlay;
      NoneSnos = mFragment.NoneSnos;
      NoneSnos2 = mFragment.NoneSnos2;
      S0 = mFragment.S0;
      SX = mFragment.SX;
      for (int i = 0; i < no_try.length; i++) {
        No[i].replace(no_try[i]);
      }
    }

    /**
     * Picks cards for neither hand out of SnosWariant and lowers NSnos. With one slot, one card or
     * MaxSnos 1 it chooses a suit uniformly among those present and returns its lowest card; e.g.
     * two suits give k 2 and l picks one. Otherwise it spends two slots and picks uniformly among
     * pairs: the two lowest of a suit with at least two cards, or the lowest of s with the lowest
     * of each suit from Suit.rangeOfSuits(s.nextTrump()). Counting and picking walk the options in
     * the same order.
     */
    private CardSet SnosCards(CardSet SnosWariant, int MaxSnos) {
      CardSet R = new CardSet();
      // Nothing is set aside and NSnos stays when no slot, no card or no room exists.
      if (NSnos == 0 || SnosWariant.isEmpty() || MaxSnos < 1) {
        R.clear();
        return R;
      }
      if (NSnos == 1 || SnosWariant.count() == 1 || MaxSnos == 1) {
        NSnos--;
        int k = 0;
        for (Suit s : Suit.SUITS) {
          if (SnosWariant.suitSize(s) > 0) {
            k++;
          }
        }
        int l = mFragment.mRandomProducer.getNextRandom(k);

        for (Suit s : Suit.SUITS) {
          if (SnosWariant.suitSize(s) > 0) {
            if (l <= 0) {
              return R.replace(SnosWariant.bottom(s));
            }
            l--;
          }
        }
      }
      NSnos -= 2;
      int k = 0;
      int size;
      for (Suit s : Suit.SUITS) {
        if ((size = SnosWariant.suitSize(s)) > 0) {
          if (size > 1) {
            k++;
          }
          for (Suit s1 : Suit.rangeOfSuits(s.nextTrump())) {
            if (SnosWariant.suitSize(s1) > 0) {
              k++;
            }
          }
        }
      }

      int l = mFragment.mRandomProducer.getNextRandom(k);
      for (Suit s : Suit.SUITS) {
        if ((size = SnosWariant.suitSize(s)) > 0) {
          if (size > 1) {
            if (l <= 0) {
              return R.replace(SnosWariant.bottom(s),
                  SnosWariant.without(SnosWariant.bottom(s)).bottom(s));
            }
            l--;
          }
          for (Suit s1 : Suit.rangeOfSuits(s.nextTrump())) {
            if (SnosWariant.suitSize(s1) > 0) {
              if (l <= 0) {
                return R.replace(SnosWariant.bottom(s), SnosWariant.bottom(s1));
              }
              l--;
            }
          }
        }
      }
      return R;
    }

    /**
     * Moves one card of First into Second, chosen by getNextRandom(First.count()) in ascending
     * card order; with First empty nothing moves.
     */
    private void RandCard(CardSet First, CardSet Second) {
      int l = mFragment.mRandomProducer.getNextRandom(First.count());
      for (Card C : First.listAsc()) {
        if (l <= 0) {
          First.remove(C);
          Second.add(C);
          break;
        }
        l--;
      }
    }

    /**
     * Offers Plr one card that Wh lacks. Nothing happens when Plr already has N0 cards. If the
     * missing count is at most the free trumps and at most Plr's known cards in this suit minus
     * its known trumps plus one, the card only becomes a CandSnos candidate; otherwise Plr gets
     * it. Example: 2 missing, 3 free trumps, Plr known for 2 hearts and 1 trump: 2 ≤ 2 makes a
     * heart a candidate.
     */
    private void Perebros(Card Card) {
      int missing = mFragment.N0 - Hnd[mFragment.Plr].count();
      if (missing == 0) {
        return;
      } else if (missing <= Xkz.count() && missing <= new CardSet(
          OutPlay[mFragment.Plr],
          Hnd[mFragment.Plr]).suitSize(
          Card.suit)
          - new CardSet(OutPlay[mFragment.Plr],
              Hnd[mFragment.Plr]).suitSize(mFragment.Kz)
          + 1) {
        CandSnos.add(Card);
      } else {
        Hnd[mFragment.Plr].add(Card);
        No[mFragment.Wh].remove(Card);
      }
    }

    public void run() {
      X.replace(SX).remove(No[1], No[2]);
      // Table cards go to the seats that played them: with Hand0 2 the first card is seat 2's;
      // with Hand0 3 the first is seat 1's and the second seat 2's.
      switch (mFragment.Hand0) {
        case 1:
          Hnd[1].clear();
          Hnd[2].clear();
          break;
        case 2:
          Hnd[1].clear();
          Hnd[2].replace(mFragment.E1);
          break;
        case 3:
          Hnd[1].replace(mFragment.E1);
          Hnd[2].replace(mFragment.E2);
          break;
      }
      // Cards one seat lacks must be in the other hand; what neither lacks is dealt at random
      // until each has N0.
      if (mFragment.Plr == 0) {
        Hnd[1].add(No[2]);
        Hnd[2].add(No[1]);
        while (Hnd[1].count() < mFragment.N0) {
          RandCard(X, Hnd[1]);
        }
        while (Hnd[2].count() < mFragment.N0) {
          RandCard(X, Hnd[2]);
        }
      } else {
        // Cards both seats lack go to neither hand and use up part of the Unknown allowance,
        // leaving NSnos further slots.
        Xkz.replace(X).retain(mFragment.Kz);
        X.remove(Xkz);
        T.replace(No[1]).retain(No[2]);
        No[1].remove(T);
        No[2].remove(T);
        NSnos = mFragment.Unknown - T.count();

        // A trump one seat lacks must belong to the other, highest first while that hand has room.
        if (mFragment.Kz.index < Suit.NO_TRUMP.index) {
          for (int i = 1; i <= 2; i++) {
            while (No[i].suitSize(mFragment.Kz) > 0
                && Hnd[3 - i].count() < mFragment.N0) {
              Hnd[3 - i].add(No[i].top(mFragment.Kz));
              No[i].remove(No[i].top(mFragment.Kz));
            }
          }
        }
        // Aces and NoneSnos cards that Plr lacks go straight to Wh, highest first.
        for (Card C : CardSet.ALL.listDesc()) {
          if ( (C.rank == ACE || NoneSnos.contains(C))
              && No[mFragment.Plr].contains(C)
              && Hnd[mFragment.Wh].count() < mFragment.N0) {
            Hnd[mFragment.Wh].add(C);
            No[mFragment.Plr].remove(C);
          }
        }
        // MaxSnos is how many of Plr's lacked cards cannot fit into Wh's remaining room; e.g. 5
        // lacked cards and 3 free places allow 2 to be set aside.
        No[mFragment.Plr].remove(SnosCards(No[mFragment.Plr], No[mFragment.Plr].count()
            - (mFragment.N0 - Hnd[mFragment.Wh].count())));
        Suit[] RandSuits = new Suit[4];
        int Nrand = 4;
        for (Suit s : Suit.SUITS) {
          RandSuits[s.index] = s;
        }
        CandSnos.clear();
        int l;
        // Visits the four suits in random order: each pick swaps the chosen entry with the last
        // live one, a partial Fisher–Yates shuffle.
        for (int i = 0; i <= 3; i++) {
          l = mFragment.mRandomProducer.getNextRandom(Nrand);
          Suit s = RandSuits[l];
          RandSuits[l] = RandSuits[Nrand - 1];
          Nrand--;
          // A side suit whose every unknown card Wh lacks, and of which our starting cards plus
          // Wh's played and assigned cards total at most four, is offered card by card to Plr,
          // highest first.
          if (s != mFragment.Kz
              && No[mFragment.Wh].suitSize(s) == SX.suitSize(s)
              && new CardSet(S0, OutPlay[mFragment.Wh], Hnd[mFragment.Wh])
                  .suitSize(s) <= 4
          ) {
            for (Card C : CardSet.ofSuit(s).listDesc()) {
              if (No[mFragment.Wh].contains(C)) {
                Perebros(C);
              }
            }
          }
        }

        for (Card C : CardSet.common(No[mFragment.Wh], NoneSnos).listDesc()) {
          Perebros(C);
        }
        // At most two Perebros candidates go to neither hand; the rest stay in No[Wh] and reach
        // Plr later through T.
        No[mFragment.Wh].remove(SnosCards(CandSnos, 2));
        // Trump quota: Deficit starts at 3 minus Plr's known trumps, gains one with probability
        // 0.7 when not negative, and is raised to how far Plr's longest known suit exceeds its
        // trumps. Example: 1 known trump and a 4-card suit give 2, or 3 with probability 0.7, then
        // 3 either way.
        if (mFragment.Kz.index < Suit.NO_TRUMP.index) {
          int kz = new CardSet(OutPlay[mFragment.Plr], Hnd[mFragment.Plr]).suitSize(
              mFragment.Kz);
          Deficit = 3 - kz;
          if (Deficit >= 0 && mFragment.mRandomProducer.getNextRandom() < .7) {
            Deficit++;
          }
          for (Suit s : Suit.SUITS) {
            int t = new CardSet(OutPlay[mFragment.Plr], Hnd[mFragment.Plr]).suitSize(s);
            if (t > kz) {
              kz = t;
            }
          }
          int Razn = kz
              - new CardSet(OutPlay[mFragment.Plr], Hnd[mFragment.Plr]).suitSize(
                  mFragment.Kz);
          if (Deficit < Razn) {
            Deficit = Razn;
          }

          // Stops when free trumps run out, the quota is met, Plr is full, or Plr's hand plus its
          // reserved cards in No[Wh] reach N0 + NSnos.
          while (!Xkz.isEmpty() && Deficit > 0 && Hnd[mFragment.Plr].count() < mFragment.N0
              && new CardSet(Hnd[mFragment.Plr], No[mFragment.Wh]).count() < mFragment.N0
                  + NSnos) {
            RandCard(Xkz, Hnd[mFragment.Plr]);
            Deficit--;
          }
        }

        for (Card C : CardSet.common(No[mFragment.Wh], NoneSnos2).listDesc()) {
          if (Hnd[mFragment.Plr].count() < mFragment.N0) {
            Hnd[mFragment.Plr].add(C);
            No[mFragment.Wh].remove(C);
          }
        }

        // Rest counts places still open among Plr's hand, its reserved cards and the cards set
        // aside; T collects Plr's pool and X now holds every other candidate.
        int Rest = mFragment.N0 + NSnos
            - new CardSet(Hnd[mFragment.Plr], No[mFragment.Wh]).count();
        T.replace(No[mFragment.Wh]);
        X.add(Xkz, No[mFragment.Plr]);
        // A random card that Plr lacks either takes a set-aside slot or, with none left, goes
        // straight to Wh without lowering Rest.
        while (Rest > 0) {
          RandCard(X, T);
          T1.replace(T);
          T.remove(T1.retain(No[mFragment.Plr]));
          if (!T1.isEmpty()) {
            if (NSnos > 0) {
              NSnos--;
            } else {
              Hnd[mFragment.Wh].add(T1);
              continue;
            }
          }
          Rest--;
        }
        // Leftover NSnos slots are filled from Plr's pool, preferring non-trump non-aces, then
        // non-trumps, then anything, two at most per call; noneA.retain(T) is evaluated after the
        // first removal, so it sees the reduced T.
        CardSet noneA = T.without(mFragment.Kz);
        T.remove(SnosCards(noneA.without(CardSet.ACES), 2))
            .remove(SnosCards(noneA.retain(T), 2))
            .remove(SnosCards(T, 2));

        Hnd[mFragment.Plr].add(T);
        // Everything still in X becomes Wh's.
        Hnd[mFragment.Wh].add(X);
      }
    }
  }

  /**
   * Scores the legal cards over random deals: Brosok deals once and scores every card in Test, run
   * repeats it until Enough agrees, WinnerCorrection may break a tie, and when Plr is 0 run also
   * picks Ee.
   */
  static final class Select {
    private LookOverPlay lOPlay;

    private final CardSet OnDesk = new CardSet();
    private final FragmentPlayBlind mFragment;
    /**
     * True while deals respect the No sets; WinnerCorrection switches to deals that respect only
     * Fact.
     */
    private boolean Zond;

    public Select(FragmentPlayBlind fragmentPlayBlind) {
      mFragment = fragmentPlayBlind;
    }

    private void Brosok() {
      if (Zond) {
        mFragment.generate(mFragment.No);
      } else {
        mFragment.generate(mFragment.Fact);
      }

      // Hands go to LookOverPlay starting with Plr's seat and following playing order; the first
      // calculateCount argument is the leader counted the same way, e.g. Hand0 1 and Plr 2 give 1.
      switch (mFragment.Plr) {
        case 0:
          lOPlay.InitiateCards(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2], mFragment.Kz);
          break;
        case 1:
          lOPlay.InitiateCards(mFragment.Hnd[1], mFragment.Hnd[2], mFragment.S, mFragment.Kz);
          break;
        case 2:
          lOPlay.InitiateCards(mFragment.Hnd[2], mFragment.S, mFragment.Hnd[1], mFragment.Kz);
          break;
      }
      int M = Integer.MIN_VALUE;

      for (Card Card : mFragment.Test.listAsc()) {
        LookOver.Count C = lOPlay.calculateCount(
            (7 - (mFragment.Hand0 + mFragment.Plr)) % 3,
            OnDesk.toLong(),
            LookOverUtils.newCardSet(Card),
            LookOverUtils.newCardSet(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2]));
        // With Plr 0, AA adds the DivdPlay entry for the total trick count; otherwise A0 stores
        // -W[0], and every card reaching this deal's best stored score earns one AA vote.
        if (mFragment.Plr == 0) {
          mFragment.AA[Card.index] += mFragment.DivdPlay[C.W[0] + mFragment.Trk[0]];
          mFragment.A0[mFragment.Bros][Card.index] = C.W[0];
        } else {
          mFragment.A0[mFragment.Bros][Card.index] = -C.W[0];
          if (mFragment.A0[mFragment.Bros][Card.index] > M) {
            M = mFragment.A0[mFragment.Bros][Card.index];
          }
        }
      }
      if (mFragment.Plr > 0) {
        for (Card Card : mFragment.Test.listAsc()) {
          if (mFragment.A0[mFragment.Bros][Card.index] == M) {
            mFragment.AA[Card.index]++;
          }
        }
      }
      // Bros advances after scoring, so it equals the number of A0 rows filled.
      mFragment.Bros++;
    }

    /**
     * Before leading Ee, tests whether it should give way: not for trumps, when trumps are short
     * on either side, or when a longer starting suit has a low card below the unknown top. Ee
     * leaves Test and true is returned only if the condition below holds in every deal, so run
     * searches again.
     */
    private boolean Parazit() {
      Suit s = mFragment.Ee.suit;
      if (s == mFragment.Kz || mFragment.S.suitSize(mFragment.Kz) <= 1
          || mFragment.SX.suitSize(mFragment.Kz) <= 1
          || mFragment.S0.suitSize(s) > 2 && mFragment.S.bottom(s).index < mFragment.SX.top(s).index) {
        return false;
      }
      // every deal must offer a card of another suit that is at least as good
      for (int i = 0; i < mFragment.Bros; i++) {
        boolean found = false;
        for (Card C : mFragment.Test.listAsc()) {
          if (mFragment.A0[i][C.index] >= mFragment.A0[i][mFragment.Ee.index]
              && C.suit != s) {
            found = true;
            break;
          }
        }
        if (!found) {
          return false;
        }
      }
      mFragment.Test.remove(mFragment.Ee);
      return true;
    }

    /**
     * Near the end (N0 at most 5) and only when hypotheses changed a No set, a tie for the top AA
     * is rechecked with AddBros deals dealt from Fact alone; the best cards of W there, Wn, gain
     * one AA point each unless Wn equals W.
     */
    private void WinnerCorrection() {
      if (mFragment.N0 > 5 || mFragment.Fact[1].equals(mFragment.No[1])
          && mFragment.Fact[2].equals(mFragment.No[2])) {
        return;
      }
      CardSet W = new CardSet();
      int maxAA = Integer.MIN_VALUE;
      int minAA = maxAA;
      for (Card card : mFragment.Test.listAsc()) {
        // minAA actually tracks the highest AA seen; W collects every card sharing it.
        if (mFragment.AA[card.index] >= minAA) {
          if (mFragment.AA[card.index] == minAA) {
            W.add(card);
          } else {
            W.replace(card);
            minAA = mFragment.AA[card.index];
          }
        }
      }
      if (W.count() == 1) {
        return;
      } else {
        // AA is saved and zeroed so the extra deals are scored on their own.
        int[] AA_old = new int[32];
        for (int i = 0; i <= 31; i++) {
          AA_old[i] = mFragment.AA[i];
          mFragment.AA[i] = 0;
        }
        Zond = false;
        for (int i = 1; i <= AddBros; i++) {
          Brosok();
        }
        CardSet Wn = new CardSet();
        maxAA = Integer.MIN_VALUE;
        minAA = maxAA;
        for (Card card : W.listAsc()) {
          if (mFragment.AA[card.index] >= minAA) {
            if (mFragment.AA[card.index] == minAA) {
              Wn.add(card);
            } else {
              Wn.replace(card);
              minAA = mFragment.AA[card.index];
            }
          }
        }

        // Restoring AA and Bros discards the extra deals; only a changed winner set leaves a
        // trace, one extra point per card in Wn.
        System.arraycopy(AA_old, 0, mFragment.AA, 0, 32);
        mFragment.Bros -= AddBros;
        if (W.equals(Wn)) {
          return;
        }
        for (Card card : Wn.listAsc()) {
          mFragment.AA[card.index]++;
        }
      }
    }

    public void run() {
      if (mFragment.Plr == 0) {
        // Plr 0 prepares the DivdPlay table for this contract before any deal is scored.
        mFragment.DividendPlay(mFragment.Contract);
      }
      // Test holds the legal cards: all on a lead; otherwise cards of Sut, else trumps, else the
      // whole hand.
      switch (mFragment.Hand0) {
        case 1:
          OnDesk.clear();
          mFragment.Test.replace(mFragment.S);
          break;
        case 2:
          OnDesk.replace(mFragment.E1);
          mFragment.Test.replace(mFragment.Sut).retain(mFragment.S);
          if (mFragment.Test.isEmpty()) {
            mFragment.Test.replace(mFragment.Kz).retain(mFragment.S);
          }
          if (mFragment.Test.isEmpty()) {
            mFragment.Test.replace(mFragment.S);
          }
          break;
        case 3:
          OnDesk.replace(mFragment.E1, mFragment.E2);
          mFragment.Test.replace(mFragment.Sut).retain(mFragment.S);
          if (mFragment.Test.isEmpty()) {
            mFragment.Test.replace(mFragment.Kz).retain(mFragment.S);
          }
          if (mFragment.Test.isEmpty()) {
            mFragment.Test.replace(mFragment.S);
          }
          break;
      }
      mFragment.Bros = 0;
      Zond = true;
      lOPlay = new LookOverPlay(mFragment.mProgressNotifier);
      // At least one deal is always played; Enough decides from lOPlay.count() when to stop.
      do {
        Brosok();
      } while (!mFragment.Enough(lOPlay.count()));

      WinnerCorrection();
      lOPlay = null;
      // For Plr > 0 the whist classes pick Ee from AA themselves.
      if (mFragment.Plr > 0)
        return;
      // SearchDown from the trump ace picks Ee; whenever Parazit removes it from Test the search
      // repeats.
      if (mFragment.Hand0 == 1) {
        do {
          mFragment.SearchDown(mFragment.Kz.card(ACE));
        } while (Parazit());
        // MinSeq: leading the trump king while the trump ace is unknown and we have played at most
        // one trump.
        mFragment.MinSeq = mFragment.Ee == mFragment.Kz.card(KING)
            && mFragment.SX.contains(mFragment.Kz, ACE)
            && mFragment.S0.suitSize(mFragment.Kz) - mFragment.S.suitSize(mFragment.Kz) <= 1;
        // MaxSeq: Ee outranks every unknown card of its suit.
        mFragment.MaxSeq = mFragment.Ee.index > mFragment.SX.top(mFragment.Ee.suit).index;
      } else {
        // E1 is overwritten with the higher table card, so the rest of this call sees the winning
        // card as E1.
        if (mFragment.Hand0 == 3 && mFragment.More(mFragment.E2, mFragment.E1)) {
          mFragment.E1 = mFragment.E2;
        }
        mFragment.SearchUp(mFragment.E1.next());
        mFragment.MaxSeq = mFragment.Ee.suit == mFragment.Sut && mFragment.E1.suit == mFragment.Sut
            && mFragment.More(mFragment.Ee, mFragment.E1);
      }
      // Playing second with a trump on a side suit while seat 1 may still hold trumps: starting
      // from our top trump, suitMaxUnder is applied once per unknown trump, and the card reached
      // replaces Ee if it ranks higher.
      if (mFragment.Hand0 == 2 && mFragment.Ee.suit == mFragment.Kz && mFragment.Sut != mFragment.Kz
          && !mFragment.SX.extract(mFragment.Kz).lessOrEqual(mFragment.No[1])) {
        Card Card = mFragment.S.top(mFragment.Kz);
        int Str = mFragment.SX.suitSize(mFragment.Kz);
        for (int i = 0; i < Str; i++) {
          Card = mFragment.S.suitMaxUnder(mFragment.Kz, Card);
        }
        if (Card.index > mFragment.Ee.index) {
          mFragment.Ee = Card;
        }
      }
    }
  }

  /**
   * Narrows Test to cards that do not risk the last trick the whist side can give away.
   */
  static final class Insurance {
    private final FragmentPlayBlind mFragment;

    /**
     * True when some card of the set got a vote in every deal.
     */
    private boolean MaxVoice(CardSet TestIn) {
      for (Card Card : TestIn.listAsc()) {
        if (mFragment.AA[Card.index] == mFragment.Bros) {
          return true;
        }
      }
      return false;
    }

    public Insurance(FragmentPlayBlind fragmentPlayBlind) {
      mFragment = fragmentPlayBlind;
    }

    public void run() {
      // Runs only when Trk[1] + Trk[2] equals 10 - Lev; otherwise Test stays as Select built it.
      if (mFragment.Trk[1] + mFragment.Trk[2] != 10 - mFragment.Lev) {
        return;
      }

      CardSet BM = new CardSet();
      if (mFragment.Hand0 == 1) {
        // Leading: the test reads Kz is NO_TRUMP, or all of (Wh lacks every unknown trump or Wh's
        // played plus our starting trumps reach four), we hold no more trumps than are unknown,
        // and our trumps win nothing; && binds tighter than ||.
        if (mFragment.Kz == Suit.NO_TRUMP
            || (mFragment.SX.extract(mFragment.Kz)
                .lessOrEqual(mFragment.No[mFragment.Wh]) ||
                mFragment.OutPlay[mFragment.Wh].suitSize(mFragment.Kz)
                    + mFragment.S0.suitSize(mFragment.Kz) >= 4)
            && mFragment.S.suitSize(mFragment.Kz) <= mFragment.SX
                .suitSize(mFragment.Kz)
            && mFragment.WhistTricks(mFragment.S, mFragment.Kz) == 0
            ) {
          for (Card Card : mFragment.Test.listAsc()) {
            // A card counts when it is not a trump, got some AA, and outranks every unknown card
            // of its suit that Plr may hold.
            if (Card.suit != mFragment.Kz && mFragment.AA[Card.index] > 0
                && Card.index > mFragment.SX
                    .without(mFragment.No[mFragment.Plr])
                    .top(Card.suit).index) {
              BM.add(Card);
            }
          }
        }
      } else if (mFragment.Hand0 > 1) {
        for (Card Card : mFragment.Test.listAsc()) {
          // Following: a side card with AA > 0 counts when its suit wins us nothing anyway, or
          // still wins a trick without it.
          if (Card.suit != mFragment.Sut && Card.suit != mFragment.Kz && mFragment.AA[Card.index] > 0) {
             if (mFragment.WhistTricks(mFragment.S, Card.suit) == 0
                 || mFragment.WhistTricks(mFragment.S.without(Card), Card.suit) >= 1)
               BM.add(Card);
          }
        }
      }
      // BM replaces Test when one of its cards got every vote, or when no Test card did, so a
      // unanimous choice outside BM survives.
      if (!BM.isEmpty() && (MaxVoice(BM) || !MaxVoice(mFragment.Test))) {
        mFragment.Test.replace(BM);
        return;
      }

      for (Card Card : mFragment.Test.listAsc()) {
        if (mFragment.AA[Card.index] > 0) {
          // skipped if some deal loses with this card while another card would not
          boolean NotUbivaemsa = false;
          for (int i = 0; i < mFragment.Bros && !NotUbivaemsa; i++) {
            // A0 holds -W[0] here, so Trk[0] - A0 equals Trk[0] + W[0]; a card is dropped when in
            // some deal that total reaches Lev with it while another card keeps it below Lev.
            if (mFragment.Trk[0] - mFragment.A0[i][Card.index] >= mFragment.Lev) {
              for (Card C1 : mFragment.Test.listAsc()) {
                if (mFragment.Trk[0] - mFragment.A0[i][C1.index] < mFragment.Lev) {
                  NotUbivaemsa = true;
                  break;
                }
              }
            }
          }
          if (!NotUbivaemsa)
            BM.add(Card);
        }
      }
      if (!BM.isEmpty() && (MaxVoice(BM) || !MaxVoice(mFragment.Test)))
        mFragment.Test.replace(BM);
    }
  }

  /**
   * Chooses our lead when Plr > 0.
   */
  static final class Whist1 {
    /**
     * A GoOnSuit card is kept when its AA is less than 15% below the best.
     */
    private static final double ErrGoOn = .15;
    /**
     * Cards of the chosen suit scoring more than 10% below Ee are taken out of S before LeadW
     * picks.
     */
    private static final double ErrLead = .1;

    private final FragmentPlayBlind mFragment;

    public Whist1(FragmentPlayBlind fragmentPlayBlind) {
      mFragment = fragmentPlayBlind;
    }

    /**
     * True when trumps give no reason to avoid leading them: no trumps, Plr is 1, one seat lacks
     * every unknown trump, seats 0 and 1 have both played trumps, we started with three trumps or
     * the queen-king or king-ace pair, we hold a single trump queen or higher, or we hold as many
     * trumps as are unknown.
     */
    private boolean isTrumpGood() {
      CardSet KzCS = mFragment.SX.extract(mFragment.Kz);
      return mFragment.Kz == Suit.NO_TRUMP
          || mFragment.Plr == 1
          || KzCS.lessOrEqual(mFragment.No[1]) || KzCS.lessOrEqual(mFragment.No[2])
          || mFragment.OutPlay[0].suitSize(mFragment.Kz) > 0
              && mFragment.OutPlay[1].suitSize(mFragment.Kz) > 0
          || mFragment.S0.suitSize(mFragment.Kz) >= 3
          || mFragment.Kz.cardSet(QUEEN, KING).lessOrEqual(mFragment.S0)
          || mFragment.Kz.cardSet(KING, ACE).lessOrEqual(mFragment.S0)
          || mFragment.S.suitSize(mFragment.Kz) == 1 && mFragment.S.top(mFragment.Kz).rank.index >= QUEEN.index
          || mFragment.S.suitSize(mFragment.Kz) >= mFragment.SX.suitSize(mFragment.Kz);
    }

    /**
     * False only when all hold: not (Plr 1 with a higher unknown card), not a lone higher unknown
     * card, neither seat lacks all unknown cards of SpecSuit, and neither lacks all unknown
     * trumps.
     */
    private boolean GoodSpecSuit() {
      if (mFragment.SpecSuit == Suit.NONE) {
        return true;
      }
      boolean A = mFragment.SX.top(mFragment.SpecSuit).index > mFragment.S.top(mFragment.SpecSuit).index;
      CardSet SISpec = mFragment.SX.extract(mFragment.SpecSuit);
      CardSet KzCS = mFragment.SX.extract(mFragment.Kz);
      return !((mFragment.Plr != 1 || !A) && (!A || mFragment.SX.suitSize(mFragment.SpecSuit) != 1)
          && !SISpec.lessOrEqual(mFragment.No[1]) && !SISpec.lessOrEqual(mFragment.No[2])
          && !KzCS.lessOrEqual(mFragment.No[1]) && !KzCS.lessOrEqual(mFragment.No[2]));
    }

    private void leadW(Suit SuitWin) {
      new LeadW(this, SuitWin).run();
    }

    /**
     * First-trick lead without deals, or Suit.NONE. The local named Suit hides the type, and the
     * Suit.X references below still reach the static members through it.
     */
    private Suit TryFirstLead() {
      Suit firsts = mFragment.leadSuit(mFragment.S.without(mFragment.SpecSuit), mFragment.FWidow,
          mFragment.Plr);
      if (firsts.index >= 0) {
        return firsts;
      }

      // A is true when we do not hold the ace of SpecSuit.
      boolean A = !mFragment.S.contains(mFragment.SpecSuit, ACE);
      Suit Suit = mFragment.SpecSuit;
      if (Suit.index >= 0 && (
          mFragment.Plr == 1 && (A || mFragment.S.suitSize(Suit) == 8)
          || A && mFragment.S.suitSize(Suit) == 7)
          && mFragment.leadSuit(mFragment.S, mFragment.FWidow, mFragment.Plr).index >= 0) {
          return Suit;
      }

      firsts = Suit.FIRST;
      Suit = Suit.FIRST;
      int S1 = 0;
      int S2 = 0;

      // Among side suits with our ace: firsts is the longest without the widow king (first of
      // equal lengths), Suit the longest with the widow king.
      for (Suit s : Suit.SUITS) {
        int S0 = mFragment.S.suitSize(s);
        if (s != mFragment.Kz && s != mFragment.SpecSuit && mFragment.S.contains(s, ACE)) {
          if (mFragment.FWidow.contains(s, KING) || S0 <= S1) {
            if (mFragment.FWidow.contains(s, KING) && S0 > S2) {
              Suit = s;
              S2 = S0;
            }
          } else {
            firsts = s;
            S1 = S0;
          }
        }
      }
      // Any ace suit without the widow king wins; a widow-king suit needs at least four cards.
      if (S1 >= 1)
        return firsts;
      if (S2 >= 4)
        return Suit;
      // Invited fallback: diamonds, or hearts when diamonds are trump, if held without the ace,
      // not SpecSuit, and not with ace and queen in the widow when Plr is 2.
      if (mFragment.Invited) {
        Suit = mFragment.Kz != Suit.DIAMONDS ? Suit.DIAMONDS : Suit.HEARTS;
        if (Suit != mFragment.SpecSuit && mFragment.S.suitSize(Suit) > 0
            && !mFragment.S.contains(Suit, ACE)
            && !(mFragment.Plr == 2 && Suit.cardSet(ACE, QUEEN).lessOrEqual(
                mFragment.FWidow))) {

          return Suit;
        }
      }
      return Suit.NONE;
    }

    public void run() {
      mFragment.FixSeq = true;
      // Only at the first trick can TryFirstLead fix the suit before any deals.
      if (mFragment.N0 == 10) {
        Suit ss = TryFirstLead();
        if (ss.index >= 0) {
          leadW(ss);
          return;
        }
      }
      mFragment.select();
      mFragment.insurance();

      mFragment.SearchUp(Card.FIRST);
      Suit s = mFragment.Ee.suit;
      // A GoOnSuit lead wins if its best card loses less than ErrGoOn of the top AA; e.g. top 40
      // and 36 lose 0.1 and it is played. Otherwise Ee and Test are restored.
      if (mFragment.GoOnSuit.index >= 0) {
        CardSet T1 = mFragment.Test.clone();
        Card Card = mFragment.Ee;
        mFragment.Test.retain(mFragment.GoOnSuit);
        mFragment.SearchDown(Card.LAST);
        if (1 - (double) mFragment.AA[mFragment.Ee.index] / mFragment.AA[Card.index] < ErrGoOn) {
          return;
        }
        mFragment.Ee = Card;
        mFragment.Test.replace(T1);
      }
        // SuspSuits is rebuilt: PlrSuit, SpecSuit when GoodSpecSuit fails, Kz when isTrumpGood
        // fails, and Kz also when SpecSuit is suspicious and Plr is 2.
        mFragment.SuspSuits.clear();
        mFragment.SuspSuits.add(mFragment.PlrSuit);
        if (!GoodSpecSuit())
          mFragment.SuspSuits.add(mFragment.SpecSuit);
        if (! isTrumpGood())
          mFragment.SuspSuits.add(mFragment.Kz);
        if (mFragment.SuspSuits.contains(mFragment.SpecSuit) && mFragment.Plr == 2)
          mFragment.SuspSuits.add(mFragment.Kz);

      s = mFragment.SuitControl(s);
      // Takes out of S, our live hand, each card of the suit more than ErrLead below Ee, e.g. 44
      // against 50 loses 0.12; Calculate.run rebuilds S from S0 on the next call.
      CardSet ZAP = CardSet.ofSuit(s).clone();
      for (Card V : ZAP.listAsc()) {
        if (mFragment.S.contains(V)) {
          if (1 - (double) mFragment.AA[V.index] / mFragment.AA[mFragment.Ee.index] > ErrLead) {
            mFragment.S.remove(V);
          }
        }
      }

      leadW(s);
    }

    /**
     * Picks which card of the chosen suit to lead and stores it in Ee.
     */
    private static final class LeadW {
      private final Suit leadSuitValue;
      private final Whist1 mWhist1;

      public LeadW(Whist1 whist1, Suit ss) {
        mWhist1 = whist1;
        leadSuitValue = ss;
      }

      /**
       * Effective rank of S0: counts cards of the lead suit above S0 in our hand and the unknown
       * cards, leaving out those both Plr and Wh lack, and subtracts that count from ACE.index.
       * Example: if only the unknown ace lies above our king, the king counts one below ACE.
       */
      private Rank Rank(Card S0) {
        CardSet X = new CardSet(mWhist1.mFragment.S, mWhist1.mFragment.SX);
        X.remove(CardSet.common(mWhist1.mFragment.No[mWhist1.mFragment.Plr],
            mWhist1.mFragment.No[mWhist1.mFragment.Wh]), CardSet.range(leadSuitValue.firstCard(), S0));
        return Rank.fromIndex(ACE.index - X.suitSize(leadSuitValue));
      }

      public void run() {
        // The top card is led when nothing live outranks it; otherwise the loop walks down our
        // cards, collecting them in ZAP, until the next card S2 is a dummy or
        // Rank(S0).compareTo(Rank(S2)) returns 1.
        Card S1 = mWhist1.mFragment.S.top(leadSuitValue);
        if (Rank(S1) == ACE) {
          mWhist1.mFragment.Ee = S1;
          return;
        }
        Card S0 = S1;
        CardSet ZAP = new CardSet();
        Card S2;
        while (true) {
          ZAP.add(S0);
          S2 = mWhist1.mFragment.S.without(ZAP).top(leadSuitValue);
          if (S2.isDummyCard || Rank(S0).compareTo(Rank(S2)) == 1) {
            break;
          }
          S0 = S2;
        }
        // The lower card S0 is led when a card S2 remains below it, Plr is seat 1, we hold three
        // or more, or a doubleton faces at most three unknown cards; else the top card S1.
        if (S2.isValidCard || mWhist1.mFragment.Plr == 1
            || mWhist1.mFragment.S.suitSize(leadSuitValue) > 2
            || mWhist1.mFragment.S.suitSize(leadSuitValue) == 2 && mWhist1.mFragment.SX.suitSize(leadSuitValue) <= 3) {
          mWhist1.mFragment.Ee = S0;
        } else {
          mWhist1.mFragment.Ee = S1;
        }
      }
    }
  }

  /**
   * Chooses our card when Plr > 0 and cards are already on the table, then steers discards.
   */
  static final class Whist23 {
    /**
     * A Candidate discard replaces Ee when it loses at most 15% of Ee's AA.
     */
    private static final double Err = .15;
    private final FragmentPlayBlind mFragment;
    Suit MySuit;

    public Whist23(FragmentPlayBlind fragmentPlayBlind) {
      mFragment = fragmentPlayBlind;
    }

    /**
     * True when no PlrSuit exists or we hold more of it than SXnet does.
     */
    private boolean GoodPlrSuit() {
      Suit s = mFragment.PlrSuit;
      return s == Suit.NONE || mFragment.S.suitSize(s) > mFragment.SXnet.suitSize(s);
    }

    /**
     * True when dropping our lowest card costs no trick (unless a doubleton tops SXnet's three or
     * more), when Plr lacks every unknown card of the suit, or when its tricks without the lowest
     * card times two reach N0 - 1.
     */
    private boolean GoodSpecSuit() {
      Suit s = mFragment.SpecSuit;
      if (s == Suit.NONE) {
        return true;
      }
      CardSet SSh;
      SSh = mFragment.S.without(mFragment.S.bottom(s));
      return
      mFragment.WhistTricks(mFragment.S, s) == mFragment.WhistTricks(SSh, s)
          && !(mFragment.S.suitSize(s) == 2 && mFragment.SXnet.suitSize(s) >= 3
          && mFragment.S.top(s).index > mFragment.SXnet.top(s).index)
          || mFragment.SX.extract(s).lessOrEqual(mFragment.No[mFragment.Plr])
          || mFragment.WhistTricks(SSh, s) * 2 >= mFragment.N0 - 1;
    }

    /**
     * True when Plr lacks every unknown card of MySuit, our length is neither 1 nor 2, a singleton
     * is below the unknown top, or a doubleton is above it.
     */
    private boolean GoodMySuit() {
      Suit s = MySuit;
      return mFragment.SX.extract(s).lessOrEqual(mFragment.No[mFragment.Plr])
          || mFragment.S.suitSize(s) != 1 && mFragment.S.suitSize(s) != 2
          || mFragment.S.suitSize(s) == 1 && mFragment.S.top(s).index < mFragment.SX.top(s).index
          || mFragment.S.suitSize(s) == 2 && mFragment.S.top(s).index > mFragment.SX.top(s).index;
    }

    public void run() {
      mFragment.select();
      mFragment.insurance();

      // One card down: with Plr 1 (so Wh led) try our lowest and go to our best unless it beats E1
      // in suit; with Plr 2 leading, search from just above E1. Two down: above E1 when it leads,
      // above E2 when Struggle, else from the bottom.
      if (mFragment.Hand0 == 2) {
        if (mFragment.Plr == 1) {
          mFragment.SearchDown(Card.LAST);
          if (mFragment.More(mFragment.E1, mFragment.Ee)
              || mFragment.E1.suit != mFragment.Ee.suit) {
            mFragment.SearchUp(Card.FIRST);
          }
        } else {
          mFragment.SearchUp(mFragment.E1.next());
        }
      } else {
        if (mFragment.More(mFragment.E1, mFragment.E2)) {
          mFragment.SearchUp(mFragment.E1.next());
        } else if (mFragment.Struggle) {
          mFragment.SearchUp(mFragment.E2.next());
        } else {
          mFragment.SearchUp(Card.FIRST);
        }
      }
      mFragment.MinSeq = mFragment.More(mFragment.Ee, mFragment.E1);
      // Ee outside Sut and Kz is a discard: suspicious PlrSuit and SpecSuit join SuspSuits, our
      // first discard may follow Candidate, and SuitControl moves Ee off suspicious suits when
      // affordable.
      if (mFragment.Ee.suit != mFragment.Sut && mFragment.Ee.suit != mFragment.Kz) {
        if (!GoodPlrSuit()) {
          mFragment.SuspSuits.add(mFragment.PlrSuit);
        }
        if (!GoodSpecSuit()) {
          mFragment.SuspSuits.add(mFragment.SpecSuit);
        }
        // No discard of ours yet: a valid, non-suspicious Candidate within Err of Ee replaces it
        // and fixes the sequence; e.g. 52 against 60 loses 0.133 and is taken.
        if (mFragment.MFP == 0) {
          Card Card1 = mFragment.Candidate();
          if (Card1.isValidCard && !mFragment.SuspSuits.contains(Card1.suit)
              && 1 - (double) mFragment.AA[Card1.index] / mFragment.AA[mFragment.Ee.index] <= Err) {
            mFragment.Ee = Card1;
            mFragment.FixSeq = true;
            return;
          }
        } else if (mFragment.ArPron[mFragment.MFP].card == mFragment.ArPron[mFragment.MFP].my_card) {
          MySuit = mFragment.ArPron[mFragment.MFP].card.suit;
          if (!GoodMySuit())
            mFragment.SuspSuits.add(MySuit);
        }
        mFragment.SuitControl(mFragment.Ee.suit);
      }
    }
  }

  static final class Pronos {
    public Card card = Card.NONE;
    public int who;
    public Card my_card = Card.NONE;
  }

  /**
   * Fills ArPron from index 1, leaving slot 0 null; Pronos is incremented before each write.
   */
  public FragmentPlayBlind(GamePlayer gamePlayer, Set<PlayerOption> options, PlayerSpeed playerSpeed, List<Trick> stoffka) {
    super(gamePlayer, options, playerSpeed, stoffka);
    for (int i = 1; i < ArPron.length; i++) {
      ArPron[i] = new Pronos();
    }
  }

  /**
   * Each call uses a new Calculate, but the state it rebuilds lives in this fragment.
   */
  public Card calculate(Trick trick) {
    Calculate calculator = new Calculate(this);
    calculator.run(trick);
    return calculator.result;
  }

  /**
   * Must run before calculate: stores the starting hand in S0, the widow and discard cards,
   * contract, seat, invitation and Struggle flags, and the cards Plr is known to lack.
   */
  public void Initiate(
      CardSet mySet,
      CardSet unknownCardSet,
      CardSet discard,
      Bid contract,
      int player,
      boolean Invited,
      boolean struggle,
      CardSet FactPlr
  ) {
    S0.replace(mySet);
    this.FWidow.replace(unknownCardSet);
    this.FDiscard.replace(discard);
    Contract = contract;
    Plr = player;
    // Seats 1 and 2 are each other's Wh.
    Wh = 3 - player;
    this.Invited = Invited;
    Struggle = struggle;
    this.FactPlr.replace(FactPlr);
  }
}
