/*
 * Extends hand evaluation with the working state of a card-play search: card sets for held and
 * played-out cards, the trump and led suits, a chosen card Ee, and integer score tables over a
 * range of trick counts. GoOn and Rand choose among runs of held cards in one suit. SearchUp and
 * SearchDown pick the Test card with the highest AA value. Enough reports progress and ends the
 * search by an elapsed count or by tries allowed for the PlayerSpeed. Subclasses supply select.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardRangeBuilder;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.optional.RandomProducer;

import java.util.List;
import java.util.Set;

public abstract class FragmentPlay extends Fragment {
  /**
   * Rows are indexed by N0 and columns by PlayerSpeed ordinal, and they give the try counts that
   * end a search in Enough.
   */
  private static final int[][] TryLimits = {
    {0, 0, 0, 0, 0},
    {0, 0, 0, 0, 0},
    {2, 4, 8, 8, 160},
    {2, 4, 8, 16, 240},
    {3, 4, 8, 32, 240},
    {6, 12, 24, 48, 220},
    {5, 10, 20, 40, 200},
    {4, 8, 16, 32, 140},
    {3, 6, 12, 24, 80},
    {2, 4, 8, 16, 60},
    {2, 4, 8, 16, 32}
  };
  /**
   * Limits for the count passed to Enough, one for each PlayerSpeed ordinal.
   */
  private static final int[] TimeLimits = {25000, 50000, 100000, 200000, 400000};

  protected final CardSet S0 = new CardSet();
  protected final CardSet S = new CardSet();
  protected final CardSet SX = new CardSet();
  protected final CardSet SXnet = new CardSet();
  protected final CardSet[] Fact = newCardSetArray();
  protected final CardSet[] No = newCardSetArray();
  /**
   * Only slots 1 and 2 are allocated, so slot 0 stays null.
   */
  protected final CardSet[] Hnd = newCardSetArray2();
  protected Suit Kz = Suit.NONE, Sut = Suit.NONE;
  protected Card E1, E2;
  protected Card Ee = Card.NONE;
  protected final List<Trick> TT;
  protected final int[] Trk = new int[3];
  protected final CardSet OutCards = new CardSet();
  /**
   * Scores are stored multiplied by three; since dividend already rounds to thirds, the products
   * are whole, for example 2.333 is stored as 7.
   */
  protected final int[] DivdPlay = new int[11];
  protected final int[][] DivdPass = new int[11][11];
  protected final int[] DivdMizer = new int[11];
  protected int Bros, N0;
  /**
   * Values per card index, compared by SearchUp and SearchDown.
   */
  protected final int[] AA = new int[32];
  protected boolean FixSeq, MinSeq, MaxSeq;
  protected final CardSet Test = new CardSet();
  protected final RandomProducer mRandomProducer;
  protected final PlayerSpeed Speed;
  protected int Hand0;

  protected static final CardSet[] newCardSetArray() {
    CardSet[] array = new CardSet[3];
    for (int i = 0; i < 3; ++i) {
      array[i] = new CardSet();
    }
    return array;
  }

  protected static final CardSet[] newCardSetArray2() {
    CardSet[] array = new CardSet[3];
    array[1] = new CardSet();
    array[2] = new CardSet();
    return array;
  }

  /**
   * Kz is treated as trump and Sut as the led suit. Equal indexes count as beating, and a card of
   * any other suit never beats.
   */
  protected boolean More(Card a, Card b) {
    if (a.suit == Kz) {
      return (a.index >= b.index) || b.suit != Kz;
    } else
    if (a.suit == Sut) {
      return b.suit != Kz && ((a.index >= b.index) || b.suit != Sut);
    } else {
      return false;
    }
  }

  /**
   * First looks for a single suit holding all of S. If S spans suits, it gives true without a led
   * suit and otherwise scans the led suit. Cards are scanned upward with Ee set to each held card.
   * The scan gives true once a held card follows a played-out card that itself followed an earlier
   * held card, and gives true when the suit holds no card of S.
   */
  protected boolean GoOn() {
    final CardSet suitCards = new CardSet();
    Suit suit = Suit.NONE;

    do {
      suit = suit.nextTrump();
      suitCards.replace(S).retain(suit);
    } while (suit != Suit.NO_TRUMP && !suitCards.equals(S));

    if (suit == Suit.NO_TRUMP) {
      if (this.Sut == Suit.NONE) {
        return true;
      }
      suit = this.Sut;
    }

    boolean sSeen = false;
    boolean outSeenAfterS = false;
    for (Card card : CardSet.ofSuit(suit).listAsc()) {
      if (this.S.contains(card)) {
        if (sSeen && outSeenAfterS) {
          return true;
        }
        this.Ee = card;
        sSeen = true;
        continue;
      }
      if (!sSeen || !this.OutCards.contains(card)) continue;
      outSeenAfterS = true;
    }
    return !sSeen;
  }

  /**
   * Collects the run of S cards containing Ee. A played-out card before Ee restarts the run and
   * one after Ee ends it, while cards in neither set are skipped.
   */
  protected Card Rand() {
    if (FixSeq) {
      return this.Ee;
    }
    boolean suitStartFound = false;
    int n3 = 0;
    final Card[] seq = new Card[8];
    for (Card card : CardSet.ofSuit(this.Ee.suit).listAsc()) {
      if (this.S.contains(card)) {
        seq[n3++] = card;
        if (card == this.Ee) {
          suitStartFound = true;
        }
        continue;
      }
      if (!this.OutCards.contains(card)) continue;
      if (suitStartFound) {
        break;
      }
      n3 = 0;
    }
    if (this.MinSeq) {
      return seq[0];
    }
    if (this.MaxSeq) {
      return seq[n3 - 1];
    }
    // In a pass contract it prefers the lowest card when the card just below it is in S0.
    if ((this.mGameState.getContract() == Bid.BID_PASS) && (seq[0].index > this.Ee.suit.firstCard().index) && this.S0.contains(seq[0].prev())) {
      return seq[0];
    }
    return seq[this.mRandomProducer.getNextRandom(n3)];
  }

  protected void DividendPlay(Bid bid) {
    for (int k = this.Trk[0]; k <= this.Trk[0] + this.N0; ++k) {
      double tmpDivd = dividend(Bid.getOrdinal(bid.trickCount, Suit.NO_TRUMP), Whist.PASS, Whist.WHIST, k, 0, 10 - k);
      this.DivdPlay[k] = (int)Math.round(tmpDivd * 3.0);
    }
  }

  /**
   * Tricks for the first hand run over Trk[0]..Trk[0]+N0, and the second hand's tricks run from
   * Trk[1] up to what Trk[2] leaves. For example, Trk {2,1,3} gives a second hand of 1..5 and a
   * third hand of 10 - 2 - n3.
   */
  protected void DividendPass() {
    for (int i = this.Trk[0]; i <= this.Trk[0] + this.N0; ++i) {
      for (int n3 = this.Trk[1]; n3 <= 10 - i - this.Trk[2]; ++n3) {
        final double tmpDivd = dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, i, n3, 10 - i - n3);
        this.DivdPass[i][n3] = (int)Math.round(tmpDivd * 3.0);
      }
    }
  }

  protected void DividendMizer() {
    for (int i = this.Trk[0]; i <= this.Trk[0] + this.N0; ++i) {
      this.DivdMizer[i] = (int)Math.round(this.dividend(Bid.BID_MISERE, Whist.NONE, Whist.NONE, i, 0, 10 - i) * 3.0);
    }
  }

  /**
   * Scans from card upward, then the range below it. Ties keep the first card found because the
   * comparison is strict, and Ee is left unchanged when Test holds none.
   */
  protected void SearchUp(Card card) {
    int cardValue = Integer.MIN_VALUE;
    for (Card tmpCard : CardRangeBuilder.CardRangeUp.from(card)) {
      if (!this.Test.contains(tmpCard) || this.AA[tmpCard.index] <= cardValue) continue;
      cardValue = this.AA[tmpCard.index];
      this.Ee = tmpCard;
    }
    for (Card tmpCard : CardRangeBuilder.CardRangeUp.to(card.prev())) {
      if (!this.Test.contains(tmpCard) || this.AA[tmpCard.index] <= cardValue) continue;
      cardValue = this.AA[tmpCard.index];
      this.Ee = tmpCard;
    }
  }

  /**
   * Mirror of SearchUp, scanning downward from card and then the range above it.
   */
  protected void SearchDown(Card card) {
    int cardValue = Integer.MIN_VALUE;
    for (Card tmpCard : CardRangeBuilder.CardRangeDown.from(card)) {
      if (!this.Test.contains(tmpCard) || this.AA[tmpCard.index] <= cardValue) continue;
      cardValue = this.AA[tmpCard.index];
      this.Ee = tmpCard;
    }
    for (Card tmpCard : CardRangeBuilder.CardRangeDown.to(card.next())) {
      if (!this.Test.contains(tmpCard) || this.AA[tmpCard.index] <= cardValue) continue;
      cardValue = this.AA[tmpCard.index];
      this.Ee = tmpCard;
    }
  }

  /**
   * Progress is the larger percentage of count against time limit and tries against try limit, for
   * example 12500 of 25000 gives 50.
   */
  protected boolean Enough(int n2) {
    if (this.Speed == null) {
      return true;
    }
    final int assessedSpeed = this.Speed.ordinal();
    if (this.mProgressNotifier != null) {
      final int progressInTime = n2 * 100 / TimeLimits[assessedSpeed];
      final int progressInTries = this.Bros * 100 / TryLimits[this.N0][assessedSpeed];
      this.mProgressNotifier.onProgress(Math.max(progressInTime, progressInTries));
    }
    return (n2 > TimeLimits[assessedSpeed]) || (this.Bros >= TryLimits[this.N0][assessedSpeed]);
  }

  protected abstract void select();

  /**
   * The random source comes from the player's context. The tricks list is kept as given, not
   * copied here.
   */
  public FragmentPlay(final GamePlayer player, Set<PlayerOption> options, final PlayerSpeed speed, List<Trick> tricks) {
    super(player, options);
    this.mRandomProducer = player.getGameContext().getRandomProducer();
    this.TT = tricks;
    this.Speed = speed;
  }
}
