/*
 * Picks a card for an open hand during play by replaying the finished tricks to rebuild what the
 * two other hands still hold, then scoring each candidate card with a LookOver engine. Initiate
 * must run first to store the open cards, both other hands and the contract. calculate then resets
 * and refills inherited FragmentPlay state (S, Hand0, Sut, Trk, OutCards and more) before Select
 * reads it. Select fills Hnd[1] and Hnd[2], totals per-card scores, and then adjusts the best pick
 * by seat, contract and the cards already on the table. For a misère opening lead, the other hands
 * are re-dealt at random until Enough stops the loop.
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
import com.fendezo.core.utils.ArrayUtils;

import java.util.List;
import java.util.Set;

public class FragmentPlayOpenPlayer extends FragmentPlay
{
  /**
   * Hands as given to Initiate; calculate copies them into remainingHand1/2 afresh on every call,
   * so they must not change during play.
   */
  final CardSet initialHand1 = new CardSet();
  final CardSet initialHand2 = new CardSet();
  Bid mContract;
  /**
   * Working copies that calculate empties of every card already played; Select and
   * generateBlindDeal read them.
   */
  final CardSet remainingHand1 = new CardSet();
  final CardSet remainingHand2 = new CardSet();

  public FragmentPlayOpenPlayer(GamePlayer gamePlayer, Set<PlayerOption> options,
      PlayerSpeed speed, List<Trick> tricks)
  {
    super(gamePlayer, options, speed, tricks);
  }

  // Randomly deals the cards of both other hands between them.
  void generateBlindDeal()
  {
    // 20 slots fit two full ten-card hands; the only caller runs this before any trick is played,
    // when both remaining hands are full.
    Card[] cards = new Card[20];
    Card[] remainingCards = new CardSet(remainingHand1, remainingHand2).listAsc();
    int remainingCount = 0;
    for (Card oldCard : remainingCards)
      cards[(remainingCount++)] = oldCard;
    Hnd[1].clear();
    // Partial Fisher–Yates draw: each pick takes a random live slot, and the last live card is
    // moved into that slot so later picks cannot repeat it.
    for (int i = 0; i <= 9; i++)
    {
      int index = mRandomProducer.getNextRandom(remainingCount);
      Hnd[1].add(cards[index]);
      cards[index] = cards[(--remainingCount)];
    }
    // Hnd[2] gets exactly the pooled cards not drawn into Hnd[1].
    Hnd[2].replace(remainingHand1, remainingHand2).remove(Hnd[1]);
  }

  @Override
  protected void select()
  {
    new FragmentPlayOpenPlayer.Select(this).run();
  }

  public Card calculate(Trick trick)
  {
    return new FragmentPlayOpenPlayer.Calculate(this, trick).result;
  }

  /**
   * Must precede calculate, which derives all per-trick state from these stored values.
   */
  public void Initiate(CardSet openCards, CardSet hand1, CardSet hand2, Bid contract)
  {
    S0.replace(openCards);
    initialHand1.replace(hand1);
    initialHand2.replace(hand2);
    mContract = contract;
  }

  private static final class Calculate
  {
    private final FragmentPlayOpenPlayer mFragment;
    public final Card result;

    /**
     * Replays the first endInclusive cards of a trick. It sets the led suit, removes those cards
     * from both other hands, finds the open hand's seat and card, and for a full trick credits the
     * winner.
     */
    private void applyTrick(Trick trick, int endInclusive)
    {
      mFragment.Sut = trick.turn1().suit;
      for (int i = 1; i <= endInclusive; i++)
      {
        mFragment.remainingHand1.remove(trick.turn(i));
        mFragment.remainingHand2.remove(trick.turn(i));
      }
      // Only the first open card found counts; if none was played yet, Hand0 keeps its previous
      // value.
      for (int i = 1; i <= endInclusive; i++)
      {
        Card turn = trick.turn(i);
        if (mFragment.S0.contains(turn))
        {
          mFragment.Hand0 = i;
          mFragment.S.remove(trick.turn(i));
          break;
        }
      }
      // Trk is indexed by the winner's seat relative to the open hand, so index 0 counts the open
      // hand's own tricks. Example: with Hand0 = 2, a trick won by turn2 adds to Trk[(5-2)%3] =
      // Trk[0], and one won by turn1 adds to Trk[(4-2)%3] = Trk[2].
      if (endInclusive == 3)
      {
        if ((mFragment.More(trick.turn1(), trick.turn2()))
            && (mFragment.More(trick.turn1(), trick.turn3())))
          mFragment.Trk[((4 - mFragment.Hand0) % 3)] += 1;
        else if (mFragment.More(trick.turn2(), trick.turn3()))
          mFragment.Trk[((5 - mFragment.Hand0) % 3)] += 1;
        else
          mFragment.Trk[((3 - mFragment.Hand0) % 3)] += 1;
      }
    }

    public Calculate(FragmentPlayOpenPlayer fragment, Trick trick)
    {
      this.mFragment = fragment;
      // Misère is played as if there were no trump.
      if (this.mFragment.mContract == Bid.BID_MISERE)
        this.mFragment.Kz = Suit.NO_TRUMP;
      else
        this.mFragment.Kz = this.mFragment.mContract.trump;
      this.mFragment.S.replace(this.mFragment.S0);
      this.mFragment.remainingHand1.replace(this.mFragment.initialHand1);
      this.mFragment.remainingHand2.replace(this.mFragment.initialHand2);
      // Trk, S and the remaining hands are rebuilt from scratch each call, so repeated calls do
      // not count earlier tricks twice.
      ArrayUtils.fill(this.mFragment.Trk, 0);
      int i = 0;
      while (i < this.mFragment.TT.size())
      {
        applyTrick(this.mFragment.TT.get(i), 3);
        i++;
      }
      // Tricks left to play: with 3 finished tricks, N0 = 7.
      this.mFragment.N0 = (10 - this.mFragment.TT.size());
      this.mFragment.E1 = trick.turn1();
      this.mFragment.E2 = trick.turn2();
      // The seat follows from how many cards are already on the table: none means the open hand
      // leads.
      if (this.mFragment.E1 == Card.NONE)
        this.mFragment.Hand0 = 1;
      else if (this.mFragment.E2 == Card.NONE)
        this.mFragment.Hand0 = 2;
      else
        this.mFragment.Hand0 = 3;
      switch (this.mFragment.Hand0)
      {
        case 1:
          this.mFragment.Sut = Suit.NONE;
          break;
        case 2:
          applyTrick(trick, 1);
          break;
        case 3:
          applyTrick(trick, 2);
      }
      this.mFragment.OutCards.replace(this.mFragment.remainingHand1, this.mFragment.remainingHand2);
      // OutCards gets the other hands' cards plus the current winner on the table: E2 only if it
      // beats E1.
      if ((this.mFragment.Hand0 == 3) && (this.mFragment.More(this.mFragment.E2, this.mFragment.E1)))
        this.mFragment.OutCards.add(this.mFragment.E2);
      else
        this.mFragment.OutCards.add(this.mFragment.E1);
      if (this.mFragment.GoOn())
        this.mFragment.select();
      this.result = this.mFragment.Rand();
    }
  }

  /**
   * Runs one card choice. Scores are summed per card index over every simulation, and the highest
   * score, maxScore, is then refined by rules for seat and contract.
   */
  static final class Select
  {
    private boolean blind;
    private int maxScore;
    private LookOver lookOver;
    private final int[] scores = new int[32];
    private final FragmentPlayOpenPlayer mFragment;
    private final CardSet onDesk = new CardSet();
    private final CardSet test = new CardSet();

    public Select(FragmentPlayOpenPlayer fragment)
    {
      this.mFragment = fragment;
    }

    /**
     * One simulation: for each candidate in test, the engine evaluates the position with that card
     * played. Blind runs score through the DivdMizer table indexed by the open hand's total
     * tricks, misère subtracts them, and other contracts add them.
     */
    private void simulate()
    {
      if (blind)
        this.mFragment.generateBlindDeal();
      this.lookOver.InitiateCards(this.mFragment.S, this.mFragment.Hnd[1], this.mFragment.Hnd[2], this.mFragment.Kz);
      for (Card card : test.listAsc())
      {
        // The first argument is the leader's seat relative to the open hand, computed the same way
        // as Trk's index for turn1.
        LookOver.Count lookOverCount = this.lookOver.calculateCount((4 - this.mFragment.Hand0) % 3, onDesk.toLong(), LookOverUtils.newCardSet(card), LookOverUtils.newCardSet(this.mFragment.S, this.mFragment.Hnd[1], this.mFragment.Hnd[2]));
        if (blind)
          scores[card.index] += this.mFragment.DivdMizer[(lookOverCount.W[0]  + this.mFragment.Trk[0])];
        else if (this.mFragment.mContract == Bid.BID_MISERE)
          scores[card.index] -= lookOverCount.W[0];
        else
          scores[card.index] += lookOverCount.W[0];
      }
      this.mFragment.Bros++;
    }

    /**
     * Misère discard when the open hand cannot follow suit. For each suit, count the cards of S
     * and both remaining hands that rank below S's lowest card there. Example: if S's lowest card
     * is the third-lowest left in its suit, the count is 2.
     */
    private void searchFallback()
    {
      int[] lowCounts = new int[4];
      CardSet allCards = new CardSet(this.mFragment.S, this.mFragment.remainingHand1, this.mFragment.remainingHand2);
      for (int i = 0; i <= 3; i++)
      {
        lowCounts[i] = 0;
        int indexCounter = 0;
        for (Card card : allCards.listAsc(Suit.trumpFromIndex(i)))
        {
          if (this.mFragment.S.contains(card))
          {
            lowCounts[i] = indexCounter;
            break;
          }
          indexCounter++;
        }
      }
      Suit[] suitOrder = new Suit[4];
      // Sorts suits by that count, highest first; ties go to the lower suit index because j only
      // moves on a strictly greater count.
      for (int i = 0; i <= 3; i++)
      {
        int j = -1;
        for (int m = 0; m <= 3; m++)
          if (lowCounts[m] > j)
          {
            j = lowCounts[m];
            suitOrder[i] = Suit.trumpFromIndex(m);
          }
        lowCounts[suitOrder[i].index] = -1;
      }
      // In that suit order, takes the highest test card that has maxScore.
      for (int i = 0; i <= 3; i++)
        for (Card card : test.listDesc(suitOrder[i]))
          if (scores[card.index] == maxScore)
          {
            this.mFragment.Ee = card;
            return;
          }
    }

    private Card chooseTopCard(CardSet hand, Suit suit, Card fallback)
    {
      Card topCard = hand.top(suit);
      return topCard.isValidCard ? topCard : fallback;
    }

    private Card chooseBottomCard(CardSet hand, Suit suit, Card fallback)
    {
      Card bottomCard = hand.bottom(suit);
      return bottomCard.isValidCard ? bottomCard : fallback;
    }

    /**
     * Walks down from card to the highest test card scoring maxScore. Ee itself qualifies, so the
     * walk stops at Ee at the latest when card is above it.
     */
    private void maxUnder(Card card)
    {
      mFragment.Ee = card;
      while ((!test.contains(this.mFragment.Ee)) || (this.scores[this.mFragment.Ee.index] != this.maxScore))
        mFragment.Ee = mFragment.Ee.prev();
    }

    /**
     * Mirror of maxUnder: walks up to the lowest qualifying card at or above card.
     */
    private void minOver(Card card)
    {
      mFragment.Ee = card;
      while ((!test.contains(this.mFragment.Ee)) || (this.scores[this.mFragment.Ee.index] != this.maxScore))
        mFragment.Ee = mFragment.Ee.next();
    }

    /**
     * Checks whether the hand still to play after the open hand can beat Ee. Its lowest card in
     * the led suit is compared with Ee. If it has none, a trump counts as beating Ee when the led
     * suit is not trump.
     */
    private boolean thirdHandHigh()
    {
      for (Card card : CardSet.ofSuit(this.mFragment.Sut).listAsc())
      {
        if (this.mFragment.remainingHand1.contains(card))
        {
          return this.mFragment.More(card, this.mFragment.Ee);
        }
      }
      if ((this.mFragment.Sut != this.mFragment.Kz) && (this.mFragment.Kz != Suit.NO_TRUMP))
        return !this.mFragment.remainingHand1.clone().retain(this.mFragment.Kz).isEmpty();
      return false;
    }

    public void run()
    {
      // Random deals are used only for a misère opening lead, when the other hands' split is not
      // fixed by play.
      this.blind = ((this.mFragment.N0 == 10) && (this.mFragment.Hand0 == 1) && (this.mFragment.mContract == Bid.BID_MISERE));
      if (this.blind)
        this.mFragment.DividendMizer();
      switch (this.mFragment.Hand0)
      {
      default:
        break;
      case 1:
        this.mFragment.Hnd[1].replace(this.mFragment.remainingHand1);
        this.mFragment.Hnd[2].replace(this.mFragment.remainingHand2);
        this.onDesk.clear();
        this.test.replace(this.mFragment.S);
        break;
      case 2:
        this.mFragment.Hnd[1].replace(this.mFragment.remainingHand1);
        // The leader's card E1 goes back into Hnd[2] so the engine sees that hand as it was before
        // the trick started.
        this.mFragment.Hnd[2].replace(this.mFragment.remainingHand2).add(this.mFragment.E1);
        this.onDesk.replace(this.mFragment.E1);
        // Candidates are the led suit if held, else trumps, else any card in S.
        this.test.replace(this.mFragment.Sut).retain(this.mFragment.S);
        if (this.test.isEmpty())
          this.test.replace(this.mFragment.Kz).retain(this.mFragment.S);
        if (this.test.isEmpty())
          this.test.replace(this.mFragment.S);
        break;
      case 3:
        this.mFragment.Hnd[1].replace(this.mFragment.remainingHand1).add(this.mFragment.E1);
        this.mFragment.Hnd[2].replace(this.mFragment.remainingHand2).add(this.mFragment.E2);
        this.onDesk.replace(this.mFragment.E1, this.mFragment.E2);
        this.test.replace(this.mFragment.Sut).retain(this.mFragment.S);
        if (this.test.isEmpty())
          this.test.replace(this.mFragment.Kz).retain(this.mFragment.S);
        if (this.test.isEmpty())
          this.test.replace(this.mFragment.S);
      }
      this.mFragment.Bros = 0;
      LookOver newLookOver;
      if (this.mFragment.mContract == Bid.BID_MISERE)
        newLookOver = new LookOverMisere(this.mFragment.mProgressNotifier);
      else
        newLookOver = new LookOverPlay(this.mFragment.mProgressNotifier);
      this.lookOver = newLookOver;
      // Known hands need one pass; blind play repeats random deals until Enough accepts the count.
      do
      {
        simulate();
      }
      while ((this.blind) && (!this.mFragment.Enough(this.lookOver.count())));
      // Two descending scans starting at the trump suit's last card; strict > keeps the first card
      // met among equal scores.
      this.maxScore = Integer.MIN_VALUE;
      for (Card card : CardRangeBuilder.CardRangeDown.from(this.mFragment.Kz.lastCard()))
      {
        if ((this.test.contains(card)) && (this.scores[card.index] > this.maxScore))
        {
          this.maxScore = this.scores[card.index];
          this.mFragment.Ee = card;
        }
      }
      for (Card card : CardRangeBuilder.CardRangeDown.to(this.mFragment.Kz.nextTrump().firstCard()))
      {
        if ((this.test.contains(card)) && (this.scores[card.index] > this.maxScore))
        {
          this.maxScore = this.scores[card.index];
          this.mFragment.Ee = card;
        }
      }
      // When the open hand cannot or need not win the trick, or in misère, play the lowest card
      // that has maxScore instead.
      if ((this.mFragment.mContract == Bid.BID_MISERE) || ((this.mFragment.Hand0 > 1) && (this.mFragment.More(this.mFragment.E1, this.mFragment.Ee)) || ((this.mFragment.Hand0 == 3) && (this.mFragment.More(this.mFragment.E2, this.mFragment.Ee))) || ((this.mFragment.Hand0 == 2) && (thirdHandHigh()))))
      {
        for (Card card : this.test.listAsc())
          if (this.scores[card.index] == this.maxScore)
          {
            this.mFragment.Ee = card;
            break;
          }
      }
      // E2 is not on the table yet in seat 2, so it is guessed as the next hand's top card in the
      // led suit, then its top trump, else E1.
      if ((this.mFragment.mContract != Bid.BID_MISERE) && (this.mFragment.Hand0 > 1))
      {
        if (this.mFragment.Hand0 == 2)
        {
          this.mFragment.E2 = chooseTopCard(this.mFragment.remainingHand1, this.mFragment.Sut, this.mFragment.E1);
          if ((this.mFragment.E2 == this.mFragment.E1) && (this.mFragment.Kz.index < Suit.NO_TRUMP.index))
            this.mFragment.E2 = chooseTopCard(this.mFragment.remainingHand1, this.mFragment.Kz, this.mFragment.E1);
        }
        // If Ee wins, the lowest maxScore card still beating the current winner is played: above
        // E1 in suit, or from the lowest trump.
        if ((this.mFragment.More(this.mFragment.Ee, this.mFragment.E1)) && (this.mFragment.More(this.mFragment.E1, this.mFragment.E2)))
        {
          if (this.mFragment.Ee.suit == this.mFragment.Sut)
            minOver(this.mFragment.E1.next());
          else
            minOver(this.mFragment.Kz.firstCard());
        }
        else if ((this.mFragment.More(this.mFragment.Ee, this.mFragment.E2)) && (this.mFragment.More(this.mFragment.E2, this.mFragment.E1)))
          if (this.mFragment.Ee.suit == this.mFragment.E2.suit)
            minOver(this.mFragment.E2.next());
          else
            minOver(this.mFragment.Kz.firstCard());
      }
      // In misère, a card off the led suit means a discard chosen by searchFallback; otherwise the
      // code tries to duck under the winning card.
      if ((this.mFragment.mContract == Bid.BID_MISERE) && (this.mFragment.Hand0 > 1))
        if (this.mFragment.Ee.suit != this.mFragment.Sut)
        {
          searchFallback();
          return;
        }
        else
        {
          // In seat 2 the next hand's lowest led-suit card stands in for the card it would play.
          if (this.mFragment.Hand0 == 2)
            this.mFragment.E2 = chooseBottomCard(this.mFragment.remainingHand1, this.mFragment.Sut, this.mFragment.E1);
          // Plays the highest maxScore card below whichever card would win the trick; in seat 3
          // with no winner to duck under, it takes the highest such card in the suit.
          if ((this.mFragment.More(this.mFragment.E1, this.mFragment.Ee)) && (this.mFragment.More(this.mFragment.E1, this.mFragment.E2)))
            maxUnder(this.mFragment.E1.prev());
          else if (this.mFragment.More(this.mFragment.E2, this.mFragment.Ee))
            maxUnder(this.mFragment.E2.prev());
          else if (this.mFragment.Hand0 == 3)
            maxUnder(this.mFragment.Sut.lastCard());
        }
      // Blind tie-break: first prefer suits where the suit's first card is not in test, scanning
      // rank indexes 7 down to 1.
      if (this.blind)
      {
        for (Suit suit : Suit.SUITS)
        {
          if (this.test.contains(suit.firstCard()))
            continue;
          for (int index = 7; index >= 1; index--)
          {
            Card card = Card.get(suit, Rank.RANKS[index]);
            if ((this.test.contains(card)) && (this.scores[card.index] == this.maxScore))
            {
              this.mFragment.Ee = card;
              return;
            }
          }
        }

        // Otherwise take the first maxScore card found going through ranks in order, checking each
        // suit at every rank.
        for (Rank rank : Rank.RANKS)
        {
          Suit[] suits = Suit.SUITS;
          int limit = suits.length;
          for (int i = 0; i < limit; i++)
          {
            Suit suit = suits[i];
            Card card = Card.get(suit, rank);
            if ((this.test.contains(card)) && (this.scores[card.index] == this.maxScore))
            {
              this.mFragment.Ee = card;
              return;
            }
          }
        }
      }
    }
  }
}
