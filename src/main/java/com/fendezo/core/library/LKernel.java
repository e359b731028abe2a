/*
 * Values each card one hand can play in a three-hand trick-taking position by a depth-first search
 * to the last trick, with cutoffs and a board hash. The constructor orders the hands by Leader so
 * that hands[0] is the hand whose tricks are counted. When initKoz is spades, clubs or diamonds,
 * it moves trump into the hearts slot; in no-trump with opponentIsDeclearer false, it moves
 * hands[0]'s longest suit there instead. It then builds per-suit tables and starts the search.
 * RecAA, RecAB and RecAC each play one trick in a fixed seat order, with hands[0] maximising and
 * the other two hands jointly minimising the tFactor-weighted count of tricks hands[0] wins. Each
 * passes the next trick to the recursion led by the trick's winner. The root recursion is chosen
 * so that tCard's cards are valued into TValue, which is then swapped back to the real suits and
 * gap-filled.
 */
package com.fendezo.core.library;

import com.fendezo.core.cards.BitUtils;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.utils.ArrayUtils;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All work runs in the constructor; once it returns, TValue is the only result, indexed by card
 * index 0 to 31.
 */
final class LKernel {
  /**
   * Hearts is left out because a hearts trump already sits in the slot the search treats as trump,
   * so no swap is needed.
   */
  private static final Suit.SuitSet THREE_SUIT_SET = new Suit.SuitSet();
  static {
    THREE_SUIT_SET.add(Suit.SPADES);
    THREE_SUIT_SET.add(Suit.CLUBS);
    THREE_SUIT_SET.add(Suit.DIAMONDS);
  }

  /**
   * Value of each card the analysed hand could play at the root; stored values are absolute, so
   * they read as trick counts in both tFactor modes.
   */
  final int[] TValue;

  /**
   * hands[0] is the hand whose tricks are counted; hands[1] and hands[2] play against it as a
   * pair.
   */
  private final CardSet[] hands;
  /**
   * Candidate tables per hand, indexed by the 8-bit mask of a suit's cards still on the board and
   * by suit index; a non-zero entry is the card mask the search tries for that hand in that suit.
   */
  private final short[][] seq0;
  private final short[][] seq1;
  private final short[][] seq2;

  /**
   * Each trick won by hands[0] adds tFactor, so with n tricks left a result lies between
   * lowLimit*n and highLimit*n; with -1, hands[0] maximises by taking as few tricks as it can,
   * e.g. 2 of 3 tricks gives -2, stored in TValue as 2.
   */
  private final int tFactor; // {1;-1}
  private final int lowLimit; // {0;-1}
  private final int highLimit; // {1;0}

  private Card firstCard;
  private Card secondCard;
  /**
   * AnalyseA means no preset card, so the analysed hand leads. AnalyseB means only firstCard is
   * preset, so it plays second. AnalyseC means both cards are preset, so it plays third. The flag
   * picks which root seat's cards get TValue entries and which cutoffs are suspended at the root.
   */
  private final boolean AnalyseA;
  private final boolean AnalyseB;
  private final boolean AnalyseC;

  private final LeoHash hash;
  private final boolean Koz;
  /**
   * WinPnt[a][b][c] gives the seat, 0, 1 or 2 in playing order, whose card wins a trick of card
   * indices a, b, c; trump and no-trump use different tables.
   */
  private final byte[][][] WinPnt;
  /**
   * Number of tricks the root search plays; the excess hands[0] holds over this is passed down as
   * planeCount.
   */
  private final int cardsInHand;

  LKernel(Suit initKoz, int Leader, Card fCard, Card sCard, CardSet tCard, CardSet rCard, CardSet lCard, boolean opponentIsDeclearer)
  {
    hands = new CardSet[3];
    hands[0] = new CardSet();
    hands[1] = new CardSet();
    hands[2] = new CardSet();
    seq0 = createSeq();
    seq1 = createSeq();
    seq2 = createSeq();
    TValue = new int[32];
    // -11 cannot equal an absolute result, so the fill-in step at the end tells unvalued cards by
    // a negative entry.
    ArrayUtils.fill(TValue, -11);

    if (opponentIsDeclearer) {
      tFactor = -1;
      lowLimit = -1;
      highLimit = 0;
    } else {
      tFactor = 1;
      lowLimit = 0;
      highLimit = 1;
    }

    final Suit koz;
    firstCard = fCard;
    secondCard = sCard;
    AnalyseA = firstCard.isDummyCard;
    AnalyseB = firstCard.isValidCard && secondCard.isDummyCard;
    AnalyseC = secondCard.isValidCard;

    // Leader rotates the hands so a different one becomes hands[0], keeping the cyclic order t, r,
    // l.
    switch (Leader)
    {
      case 0:
        hands[0].replace(tCard);
        hands[1].replace(rCard);
        hands[2].replace(lCard);
        break;
      case 1:
        hands[0].replace(rCard);
        hands[1].replace(lCard);
        hands[2].replace(tCard);
        break;
      case 2:
        hands[0].replace(lCard);
        hands[1].replace(tCard);
        hands[2].replace(rCard);
        break;
    }

    // Move the trump suit (or the longest suit of hands[0] in no-trump) into the hearts slot
    Suit kPrim = Suit.HEARTS;
    // Swapping trump with hearts in every hand lets the search and WinPnt treat slot 3 as trump;
    // the preset cards and, at the end, TValue are swapped the same way to stay consistent.
    if (THREE_SUIT_SET.contains(initKoz)) { // kozir
      koz = initKoz;
      for (int i=0; i<=2; i++) {
        CardSet T = hands[i];
        short k2 = T.toBitMask(Suit.HEARTS);
        T.replace(Suit.HEARTS, T.toBitMask(koz));
        T.replace(koz, k2);
      }
      // A card in the hearts slot (index 24 and up) moves to the trump suit and a trump card moves
      // to hearts, mirroring the swap on the hands; dummy cards stay as they are.
      if (firstCard.isValidCard) {
        if (firstCard.index >= 24) {
          firstCard = Card.get(koz, firstCard.rank);
        } else {
          if (firstCard.suit == koz) {
            firstCard = Card.get(Suit.HEARTS, firstCard.rank);
          }
        }
      }
      if (secondCard.isValidCard) {
        if (secondCard.index >= 24) {
          secondCard = Card.get(koz, secondCard.rank);
        } else {
          if (secondCard.suit == koz) {
            secondCard = Card.get(Suit.HEARTS, secondCard.rank);
          }
        }
      }
    } else if (initKoz == Suit.NO_TRUMP && !opponentIsDeclearer) {
      // Strict comparisons keep the earlier candidate on a tie, starting from hearts, so 3 hearts
      // and 3 spades keeps hearts.
      if (hands[0].suitSize(Suit.SPADES) > hands[0].suitSize(kPrim)) {
        kPrim = Suit.SPADES;
      }
      if (hands[0].suitSize(Suit.CLUBS) > hands[0].suitSize(kPrim)) {
        kPrim = Suit.CLUBS;
      }
      if (hands[0].suitSize(Suit.DIAMONDS) > hands[0].suitSize(kPrim)) {
        kPrim = Suit.DIAMONDS;
      }
      // Only a suit ordered before hearts needs moving; the same swap and card remapping as the
      // trump case follow.
      if (kPrim.compareTo(Suit.HEARTS) < 0) {
        for (int i=0; i<=2; i++) {
          CardSet T = hands[i];
          short k2 = T.toBitMask(Suit.HEARTS);
          T.replace(Suit.HEARTS, T.toBitMask(kPrim));
          T.replace(kPrim, k2);
        }
        if (firstCard.isValidCard) {
          if (firstCard.index >= 24) {
            firstCard = Card.get(kPrim, firstCard.rank);
          } else {
            if (firstCard.suit == kPrim) {
              firstCard = Card.get(Suit.HEARTS, firstCard.rank);
            }
          }
        }
        if (secondCard.isValidCard) {
          if (secondCard.index >= 24) {
            secondCard = Card.get(kPrim, secondCard.rank);
          } else {
            if (secondCard.suit == kPrim) {
              secondCard = Card.get(Suit.HEARTS, secondCard.rank);
            }
          }
        }
      }
    }

    // After swap
    hash = new LeoHash();
    // Koz comes from initKoz, not the swapped layout, so a no-trump deal with a suit moved into
    // hearts still searches without trump rules.
    final boolean Koz = initKoz.index < 4;
    this.Koz = Koz;
    this.WinPnt = Koz ? LeoHash.WinKoz : LeoHash.WinNT;
    hash.Koz = Koz;
    // headsInHand here is the surplus hands[0] holds over hands[1]; it is passed as planeCount,
    // while cardsInHand becomes the recursions' headsInHand.
    cardsInHand = hands[1].count();
    final int headsInHand = hands[0].count() - cardsInHand;
    // The tables are built only after the suit swap because they read the final hand masks; the
    // hash is initialised once its W tables and Koz are set.
    Prepare();
    Prepare1();
    hash.InitiateHash();

    CardSet sBord = new CardSet(hands[0], hands[1], hands[2]);

    // The root recursion puts tCard's seat right after the preset cards: Leader 1 makes hands = r,
    // l, t, and with no preset card RecAC lets hands[2], holding tCard, lead.
    switch (Leader) {
      case 0:
        if (AnalyseA)
          RecAA(sBord, headsInHand, cardsInHand);
        else {
          if (AnalyseB)
            RecAC(sBord, headsInHand, cardsInHand);
          else
            RecAB(sBord, headsInHand, cardsInHand);
        }
        break;
      case 1:
        if (AnalyseA)
          RecAC(sBord, headsInHand, cardsInHand);
        else {
          if (AnalyseB)
            RecAB(sBord, headsInHand, cardsInHand);
          else
            RecAA(sBord, headsInHand, cardsInHand);
        }
        break;
      case 2:
        if (AnalyseA)
          RecAB(sBord, headsInHand, cardsInHand);
        else {
          if (AnalyseB)
            RecAA(sBord, headsInHand, cardsInHand);
          else
            RecAC(sBord, headsInHand, cardsInHand);
        }
        break;
    }

    hash.DeleteHash();
    // Swap the results back into the original suit positions
    if (THREE_SUIT_SET.contains(initKoz)) {
      // Undoes the trump swap: entries 24 to 31 exchange with the eight entries of the real trump
      // suit.
      for (int i=0; i<=7; i++) {
        ArrayUtils.exchange(TValue, i+3*8, initKoz.index*8 + i);
      }
    } else {
      // kPrim stays hearts when no swap happened, which includes every no-trump search with
      // opponentIsDeclearer set.
      if (kPrim.index < 3) {
        for (int i=0; i<=7; i++) {
          ArrayUtils.exchange(TValue, i+3*8, kPrim.index*8 + i);
        }
      }
    }

    // Cards not analysed get the value of the nearest lower analysed card of the same suit
    for (Suit suit1 : Suit.SUITS) {
      // m1 carries the last valued card while walking tCard's suit upward: for cards x < y < z
      // valued 2, unvalued and 3, y gets 2; cards below the lowest valued one keep -11.
      int m1 = -1;
      for (Card card : tCard.listAsc(suit1)) {
        if (TValue[card.index] >= 0) {
          m1 = TValue[card.index];
        } else if (m1 >= 0) {
          TValue[card.index] = m1;
        }
      }
    }
  }

  /**
   * One 4-entry row for each of the 256 possible 8-bit suit masks.
   */
  private static short[][] createSeq() {
    return (short[][]) Array.newInstance(short.class, 256, 4);
  }

  /**
   * Gives a non-leading hand's cards for a trick led in suit: its candidates in that suit if any,
   * else in a trump game its trump candidates, else its candidates in all four suits; seq picks
   * the hand.
   */
  private CardSet SeqCards(short[][] seq, CardSet kBord, Suit suit) {
    if (seq[kBord.toBitMask(suit)][suit.index] > 0) {
      return new CardSet(suit, seq[kBord.toBitMask(suit)][suit.index]);
    } else {
      if (Koz && seq[kBord.toBitMask(Suit.HEARTS)][3] > 0) {
        return new CardSet(Suit.HEARTS, seq[kBord.toBitMask(Suit.HEARTS)][3]);
      } else {
        return new CardSet()
                .replace(Suit.SPADES, seq[kBord.toBitMask(Suit.SPADES)][0])
                .replace(Suit.CLUBS, seq[kBord.toBitMask(Suit.CLUBS)][1])
                .replace(Suit.DIAMONDS, seq[kBord.toBitMask(Suit.DIAMONDS)][2])
                .replace(Suit.HEARTS, seq[kBord.toBitMask(Suit.HEARTS)][3]);
      }
    }
  }

  /**
   * Builds hands[0]'s candidates against a lead in suit and stores in existPlrCards how many of
   * its led-suit cards remain on the board, which the caller uses when hands[0] plays off-suit.
   */
  private CardSet SeqPlrCards(CardSet kBord, Suit suit, int planeCount, AtomicInteger existPlrCards) {
    CardSet kCard = new CardSet();

    kCard.replace(suit, seq0[kBord.toBitMask(suit)][suit.index]);
    existPlrCards.set(BitUtils.bitCount(kBord.toBitMask(suit) & hands[0].toBitMask(suit)));
    // Off-suit cards are added when hands[0] has no led-suit card. They are also added when
    // planeCount is positive, the led suit is not the trump slot of a trump game, and hands[0]
    // holds one led-suit card, or two when planeCount is 2. With planeCount 1 and two led-suit
    // cards, hands[0] stays restricted to the suit.
    if ( (existPlrCards.get() == 0) ||
         (planeCount > 0 && (suit != Suit.HEARTS || !Koz) && (existPlrCards.get() == 1 || (planeCount == 2 && existPlrCards.get() == 2))) ) {
      // As in SeqCards: trump candidates only if there are any, else all suits, which keep the
      // led-suit entry already set.
      if (Koz && seq0[kBord.toBitMask(Suit.HEARTS)][3] > 0) {
        kCard.replace(Suit.HEARTS, seq0[kBord.toBitMask(Suit.HEARTS)][3]);
      } else {
        kCard.replace(Suit.SPADES, seq0[kBord.toBitMask(Suit.SPADES)][0])
                .replace(Suit.CLUBS, seq0[kBord.toBitMask(Suit.CLUBS)][1])
                .replace(Suit.DIAMONDS, seq0[kBord.toBitMask(Suit.DIAMONDS)][2])
                .replace(Suit.HEARTS, seq0[kBord.toBitMask(Suit.HEARTS)][3]);
      }
    }
    return kCard;
  }

  /**
   * For every subset E of this suit's cards held by the three hands, packs the owner of each card
   * into W[E]; entries for other masks are left untouched.
   */
  private void WSuit(Suit suit, int[] W) {
    final short bord = (short) (hands[0].toBitMask(suit) | hands[1].toBitMask(suit) | hands[2].toBitMask(suit));
    for (short E = 0; E <= 255; E++) {
      // True exactly when every bit of E is also in bord.
      if (((~E | bord) & 0xff) == 0xff) {
        W[E] = 0;
        short E1 = E;
        // two bits per card, from the lowest card up: 1, 2 or 3 = owner hand
        for (int i=0; E1>0; E1= LeoHash.MinBitOut[E1], i+=2) {
          if ((LeoHash.MinBit[E1] & hands[0].toBitMask(suit)) > 0) {
            // If the first card visited belongs to hands[1] and the second to hands[0], W[E] = 2 |
            // (1 << 2) = 6.
            W[E] |= 1 << i;
          } else {
            if ((LeoHash.MinBit[E1] & hands[1].toBitMask(suit)) > 0) {
              W[E] |= 2 << i;
            } else {
              W[E] |= 3 << i;
            }
          }
        }
      }
    }
  }

  private void Prepare() {
    WSuit(Suit.SPADES, hash.W0);
    WSuit(Suit.CLUBS, hash.W1);
    WSuit(Suit.DIAMONDS, hash.W2);
    WSuit(Suit.HEARTS, hash.W3);
  }

  /**
   * For each of the 256 board masks and each suit, looks up LeoHash.Allow with that hand's part of
   * the mask, so the recursions fetch candidates with one array read per suit.
   */
  private void Prepare1() {
    for (int i=0; i<=255; i++) {
      for (Suit suit : Suit.SUITS) {
        seq0[i][suit.index] = LeoHash.Allow[hands[0].toBitMask(suit) & i][i];
        seq1[i][suit.index] = LeoHash.Allow[hands[1].toBitMask(suit) & i][i];
        seq2[i][suit.index] = LeoHash.Allow[hands[2].toBitMask(suit) & i][i];
      }
    }
  }

  /**
   * Plays one trick led by hands[0], then hands[1], then hands[2], and returns the weighted count
   * of tricks hands[0] wins from kBord; hands[0] maximises over its lead, and the pair's replies
   * are minimised together as one choice.
   */
  private int RecAA(CardSet kBord, int planeCount, int headsInHand) {
    final CardSet succBord1 = new CardSet();
    final CardSet succBordR = new CardSet();
    final CardSet succBordL = new CardSet();

    // On the last trick only hands[0]'s choice is tried. The first card that gives it the wanted
    // outcome returns highLimit; that outcome is a win, or a loss when tFactor is -1.
    if (headsInHand == 1) {
      final long bord = kBord.toLong();
      final int dealsWestMaskHand = LeoHash.Under(hands[1].toLong() & bord);
      final int dealsNorthMaskHand = LeoHash.Under(hands[2].toLong() & bord);

      succBord1.replace(bord & hands[0].toLong());
      do {
        // The loop relies on UnderOut taking one card out of succBord1 per call, which is what
        // ends it.
        final boolean isWinOrDeclWin = (WinPnt[LeoHash.UnderOut(succBord1)][dealsWestMaskHand][dealsNorthMaskHand] == 0);
        if (isWinOrDeclWin == (tFactor == 1)) {
          return highLimit;
        }
      } while (!succBord1.isEmpty());
      return lowLimit;
    }

    LeoHash.Elem elem = null;
    // Only non-root boards use the hash. Entries below 127 count as solved. Answer slot 0 belongs
    // to this recursion and slots 1 and 2 to RecAB and RecAC, since the same board differs by who
    // leads.
    if (headsInHand < cardsInHand) {
      elem = hash.HashSearch(kBord);
      int tricks = elem.Answer[0];
      if (tricks < 127) return tricks;
    }

    final boolean isSearchDummyMoves;
    // At the root, firstCard is the only lead and a valid secondCard the only second-hand reply.
    if (headsInHand == cardsInHand && firstCard.isValidCard) {
      succBord1.replace(firstCard);
      // имеем полностью определенную стратегию со стороны declSuit(1)
      // иначе определена одна первая карта
      if (secondCard.isValidCard) {
        succBordR.replace(secondCard);
        isSearchDummyMoves = false;
      } else {
        isSearchDummyMoves = true;
      }
    } else {
      for (Suit suit : Suit.SUITS) {
        succBord1.replace(suit, seq0[kBord.toBitMask(suit)][suit.index]);
      }
      isSearchDummyMoves = true;
    }

    final CardSet succBord = new CardSet();
    final CardSet succBord2 = new CardSet();
    final CardSet succBord3 = new CardSet();
    final CardSet succBordRStart = new CardSet();
    final CardSet succBordLStart = new CardSet();
    // W is the best result hands[0] has reached over the leads tried so far, starting at the
    // lowest possible.
    int W = lowLimit * headsInHand;
    int LastSuit = -1;

    nextFirst:
    while (true) {
      // When valuing leads at the root, each lead restarts from the minimum so its TValue reflects
      // its own result, not a cutoff against earlier leads.
      if (headsInHand == cardsInHand && AnalyseA) {
        W = lowLimit * headsInHand;
      }
      int A = LeoHash.UnderOut(succBord1);
      Suit suit1 = Suit.SUITS[A/8];

      // Reply lists depend only on the led suit, so they are rebuilt only when the suit index
      // rises; this needs the leads to come grouped by suit in rising order.
      if (LastSuit < suit1.index) {
        if (isSearchDummyMoves) {
          succBordR.replace(SeqCards(seq1, kBord, suit1));
        }
        succBordL.replace(SeqCards(seq2, kBord, suit1));
        LastSuit = suit1.index;
      }

      // Each level works on a copy of the parent board minus the card played, so the parent set is
      // never changed.
      succBord.replace(kBord).remove(Card.CARDS[A]);
      succBordRStart.replace(succBordR);
      // U is the pair's lowest result for this lead, shared across all second-hand replies; at the
      // root under AnalyseB it restarts per reply so each gets its own value.
      int U = 11;
      while (true) {
        if (headsInHand == cardsInHand && AnalyseB) {
          U = 11;
        }
        int A2 = LeoHash.UnderOut(succBordRStart);
        succBord2.replace(succBord).remove(Card.CARDS[A2]);
        succBordLStart.replace(succBordL);
        while (true) {
          int A3 = LeoHash.UnderOut(succBordLStart);
          succBord3.replace(succBord2).remove(Card.CARDS[A3]);
          int W2;
          // The trick's winner leads next: seat 0 is hands[0], so tFactor is added; seats 1 and 2
          // hand over to RecAB and RecAC.
          if (WinPnt[A][A2][A3] == 0)
            W2 = RecAA(succBord3, planeCount, headsInHand-1) + tFactor;
          else if (WinPnt[A][A2][A3] == 1)
            W2 = RecAB(succBord3, planeCount, headsInHand-1);
          else
            W2 = RecAC(succBord3, planeCount, headsInHand-1);

          if (headsInHand == cardsInHand && AnalyseC)
            TValue[A3] = Math.abs(W2);

          // third hand minimises; cut off once it cannot beat the current best
          thirdCut: {
            if (W2 < U) {
              // Once the pair holds hands[0] to W or less, this lead cannot raise W and the
              // remaining replies are skipped, except while valuing third-hand cards at the root.
              if (W2 <= W && !(headsInHand == cardsInHand & AnalyseC)) {
                U = W2;
                break thirdCut;
              }
              U = W2;
            }
            if (!succBordLStart.isEmpty())
              continue;
          }
          secondCut: {
            // Under root AnalyseB every second-hand reply is valued, so the U <= W cutoff is not
            // taken.
            if (headsInHand == cardsInHand && AnalyseB)
              TValue[A2] = Math.abs(U);
            else if (U <= W)
              break secondCut;
            if (!succBordRStart.isEmpty())
              break; // next second-hand card
          }
          if (headsInHand == cardsInHand && AnalyseA)
            TValue[A] = Math.abs(U);
          firstCut: {
            if (U > W) {
              // Reaching highLimit for every trick cannot be beaten, e.g. 3 with 3 tricks and
              // tFactor 1, so the other leads are skipped unless leads are valued at the root.
              if (U == highLimit * headsInHand && !(headsInHand == cardsInHand & AnalyseA))
                break firstCut;
              W = U;
            }
            if (!succBord1.isEmpty())
              continue nextFirst;
            // No leads left, so the best W becomes the result.
            U = W;
          }
          if (headsInHand < cardsInHand) {
            elem.Answer[0] = (byte) U;
          }
          return U;
        }
      }
    }
  }

  /**
   * Plays one trick led by hands[1], then hands[2], with hands[0] last; W is minimised jointly
   * over the pair's two cards, and for each pair of cards hands[0] maximises over its own.
   */
  private int RecAB(CardSet kBord, int planeCount, int headsInHand) {
    final CardSet succBord1 = new CardSet();
    final CardSet succBordL = new CardSet();
    final CardSet succBordR = new CardSet();

    // Seat order here is hands[1], hands[2], hands[0], so seat 2 winning means hands[0] takes the
    // last trick.
    if (headsInHand == 1)
    {
      final int dealsWestMaskHand = LeoHash.Under(kBord.toLong() & hands[1].toLong());
      final int dealsNorthMaskHand = LeoHash.Under(kBord.toLong() & hands[2].toLong());

      succBordR.replace(kBord.toLong() & hands[0].toLong());
      do {
        final int delarEffort = WinPnt[dealsWestMaskHand][dealsNorthMaskHand][LeoHash.UnderOut(succBordR)];
        final boolean isWinOrDeclWin = (delarEffort == 2);
        if (isWinOrDeclWin == (tFactor == 1)) {
          return highLimit;
        }
      } while (!succBordR.isEmpty());
      return lowLimit;
    }

    LeoHash.Elem elem = null;
    if (headsInHand < cardsInHand) {
      elem = hash.HashSearch(kBord);
      int tricks = elem.Answer[1];
      if (tricks < 127) return tricks;
    }

    final boolean isSearchDummyMoves;
    if (headsInHand == cardsInHand && firstCard.isValidCard) {
      succBord1.replace(firstCard);
      // имеем полностью определенную стратегию со стороны declSuit(1)
      // иначе определена одна первая карта
      if (secondCard.isValidCard) {
        succBordL.replace(secondCard);
        isSearchDummyMoves = false;
      } else {
        isSearchDummyMoves = true;
      }
    } else {
      for (Suit suit : Suit.SUITS) {
        succBord1.replace(suit, seq1[kBord.toBitMask(suit)][suit.index]);
      }
      isSearchDummyMoves = true;
    }

    final CardSet succBord = new CardSet();
    final CardSet succBord2 = new CardSet();
    final CardSet succBord3 = new CardSet();
    final CardSet succBordLStart = new CardSet();
    final CardSet succBordRStart = new CardSet();
    final AtomicInteger existPlrCards = new AtomicInteger();
    // W is the pair's lowest result so far, starting at the highest possible and carried across
    // leads except when leads are valued at the root.
    int W = highLimit * headsInHand;
    int sL = -1;

    nextFirst:
    while (true) {
      if (headsInHand == cardsInHand && AnalyseA) {
        W = highLimit * headsInHand;
      }
      int A = LeoHash.UnderOut(succBord1);
      Suit suit1 = Suit.SUITS[A/8];

      if (sL < suit1.index) {
        if (isSearchDummyMoves) {
          succBordL.replace(SeqCards(seq2, kBord, suit1));
        }
        succBordR.replace(SeqPlrCards(kBord, suit1, planeCount, existPlrCards));
        sL = suit1.index;
      }

      succBord.replace(kBord).remove(Card.CARDS[A]);
      succBordLStart.replace(succBordL);
      while (true) {
        // U is hands[0]'s best reply to this lead and second card, restarted for each second card.
        int U = lowLimit * headsInHand;
        int A2 = LeoHash.UnderOut(succBordLStart);
        succBord2.replace(succBord).remove(Card.CARDS[A2]);
        succBordRStart.replace(succBordR);
        while (true) {
          int A3 = LeoHash.UnderOut(succBordRStart);
          succBord3.replace(succBord2).remove(Card.CARDS[A3]);
          int planeCount1;
          // When hands[0] plays off-suit while still holding led-suit cards on the board, those
          // cards leave the board and their count comes off planeCount: planeCount 2 with two such
          // cards leaves 0.
          if (existPlrCards.get() > 0 && (A3 / 8) != suit1.index) {
            // the player discards: his remaining cards of the led suit are dropped
            succBord3.replace(suit1, (short) (succBord3.toBitMask(suit1) & ~hands[0].toBitMask(suit1)));
            planeCount1 = planeCount - existPlrCards.get();
          } else {
            planeCount1 = planeCount;
          }

          int U2;
          if (WinPnt[A][A2][A3] == 0)
            U2 = RecAB(succBord3, planeCount1, headsInHand-1);
          else if (WinPnt[A][A2][A3] == 1)
            U2 = RecAC(succBord3, planeCount1, headsInHand-1);
          else {
            int U3 = RecAA(succBord3, planeCount1, headsInHand-1);
            U2 = tFactor + U3;
          }

          if (headsInHand == cardsInHand && AnalyseC) {
            TValue[A3] = Math.abs(U2);
          }

          // third hand maximises; cut off once it reaches the current bound, except at the root
          // while second or third cards are being valued
          thirdCut: {
            if (U2 > U) {
              // Once hands[0] reaches W the pair will avoid this line, so the other third-hand
              // cards are skipped, except at the root under AnalyseB or AnalyseC.
              if (U2 >= W && (headsInHand != cardsInHand || !(AnalyseB || AnalyseC)))
                break thirdCut;
              U = U2;
            }
            if (!succBordRStart.isEmpty())
              continue;
            U2 = U;
          }
          if (headsInHand == cardsInHand && AnalyseB)
            TValue[A2] = Math.abs(U2);
          secondCut: {
            if (U2 < W) {
              // A result at the lowest possible value cannot be undercut, so the search stops
              // unless second cards are valued at the root.
              if (U2 == lowLimit * headsInHand && (headsInHand != cardsInHand || !AnalyseB)) {
                W = U2;
                break secondCut;
              }
              W = U2;
            }
            if (!succBordLStart.isEmpty())
              break; // next second-hand card
          }
          firstCut: {
            // Under root AnalyseA every lead is valued; otherwise reaching the minimum ends the
            // search.
            if (headsInHand == cardsInHand && AnalyseA)
              TValue[A] = Math.abs(W);
            else if (W == lowLimit * headsInHand)
              break firstCut;
            if (!succBord1.isEmpty())
              continue nextFirst;
          }
          if (headsInHand < cardsInHand) {
            elem.Answer[1] = (byte) W;
          }
          return W;
        }
      }
    }
  }

  /**
   * Plays one trick led by hands[2], with hands[0] second and hands[1] third; the pair minimises
   * over the lead and third card, and hands[0] maximises over its reply.
   */
  private int RecAC(CardSet kBord, int planeCount, int headsInHand) {
    final CardSet succBordIt = new CardSet();
    final CardSet succBordPlr = new CardSet();
    final CardSet succBordR = new CardSet();

    if (headsInHand == 1) {
      final int dealsWestMaskHand = LeoHash.Under(kBord.toLong() & hands[2].toLong());
      final int dealsNorthMaskHand = LeoHash.Under(kBord.toLong() & hands[1].toLong());

      succBordPlr.replace(kBord.toLong() & hands[0].toLong());
      do {
        // Seat order here is hands[2], hands[0], hands[1], so seat 1 winning means hands[0] takes
        // the last trick.
        final int delarEffort = WinPnt[dealsWestMaskHand][LeoHash.UnderOut(succBordPlr)][dealsNorthMaskHand];
        final boolean isWinOrDeclWin = (delarEffort == 1);
        if (isWinOrDeclWin == (tFactor == 1)) {
          return highLimit;
        }
      } while (!succBordPlr.isEmpty());
      return lowLimit;
    }

    LeoHash.Elem elem = null;
    if (headsInHand < cardsInHand) {
      elem = hash.HashSearch(kBord);
      int tricks = elem.Answer[2];
      if (tricks < 127) return tricks;
    }

    final AtomicInteger existPlrCards = new AtomicInteger();
    final boolean isSearchDummyMoves;
    if (headsInHand == cardsInHand && firstCard.isValidCard) {
      succBordIt.replace(firstCard);
      if (secondCard.isValidCard) {
        succBordPlr.replace(secondCard);
        // With both preset cards fixed, hands[0]'s card is given, so no discard handling applies.
        existPlrCards.set(0);
        isSearchDummyMoves = false;
      } else {
        isSearchDummyMoves = true;
      }
    } else {
      for (Suit suit : Suit.SUITS) {
        succBordIt.replace(suit, seq2[kBord.toBitMask(suit)][suit.index]);
      }
      isSearchDummyMoves = true;
    }

    final CardSet succBord1 = new CardSet();
    final CardSet succBord = new CardSet();
    final CardSet succBord2 = new CardSet();
    final CardSet succBordPlrStart = new CardSet();
    final CardSet succBordRStart = new CardSet();
    int W = highLimit * headsInHand;
    int sL = -1;

    nextFirst:
    while (true) { // WHILE succBordIt <> [];
      // W1 freezes the lowest result over earlier leads because W itself is reused below for each
      // child result; under root AnalyseA it restarts at the maximum for every lead.
      int W1 = headsInHand == cardsInHand && AnalyseA ? highLimit * headsInHand : W;

      int A = LeoHash.UnderOut(succBordIt);
      final Suit suit1 = Suit.SUITS[A/8];

      if (sL < suit1.index)
      {
        if (isSearchDummyMoves)
        {
          succBordPlr.replace(SeqPlrCards(kBord, suit1, planeCount, existPlrCards));
        }
        succBordR.replace(SeqCards(seq1, kBord, suit1));
        sL = suit1.index;
      }

      // U is hands[0]'s best reply to this lead, kept across its replies unless replies are valued
      // at the root.
      int U = lowLimit * headsInHand;
      succBord1.replace(kBord).remove(Card.CARDS[A]);
      succBordPlrStart.replace(succBordPlr);
      while (true) {
        if (headsInHand == cardsInHand && AnalyseB) {
          U = headsInHand * lowLimit;
        }
        int A2 = LeoHash.UnderOut(succBordPlrStart);
        succBord.replace(succBord1).remove(Card.CARDS[A2]);
        int planeCount1;
        // Same discard handling as in RecAB, here applied to hands[0]'s second-seat card.
        if (existPlrCards.get() > 0 && (A2 / 8) != suit1.index) {
          // the player discards: his remaining cards of the led suit are dropped
          succBord.replace(suit1, (short) (succBord.toBitMask(suit1) & ~hands[0].toBitMask(suit1)));
          planeCount1 = planeCount - existPlrCards.get();
        } else {
          planeCount1 = planeCount;
        }

        // V is the lowest result hands[1] reaches against this reply.
        int V = 11;
        succBordRStart.replace(succBordR);
        while (true) {
          int A3 = LeoHash.UnderOut(succBordRStart);
          succBord2.replace(succBord).remove(Card.CARDS[A3]);
          // Seat 0 keeps hands[2] on lead; seat 1 is hands[0], so tFactor is added; seat 2 passes
          // the lead to hands[1] through RecAB.
          if (WinPnt[A][A2][A3] == 0)
            W = RecAC(succBord2, planeCount1, headsInHand-1);
          else if (WinPnt[A][A2][A3] == 1)
            W = RecAA(succBord2, planeCount1, headsInHand-1) + tFactor;
          else
            W = RecAB(succBord2, planeCount1, headsInHand-1);

          if (headsInHand == cardsInHand && AnalyseC)
            TValue[A3] = Math.abs(W);

          // third hand minimises; cut off once it cannot beat the second hand's best
          thirdCut: {
            if (W < V) {
              // A third card holding hands[0] to U or less means this reply cannot beat one
              // already found, so the rest are skipped, except while valuing third-hand cards at
              // the root.
              if (W <= U && (headsInHand != cardsInHand || !AnalyseC))
                break thirdCut;
              V = W;
            }
            if (!succBordRStart.isEmpty())
              continue;
            W = V;
          }
          if (headsInHand == cardsInHand && AnalyseB)
            TValue[A2] = Math.abs(W);
          secondCut: {
            if (W > U) {
              // Once hands[0] reaches W1 the pair prefers an earlier lead, so the other replies
              // are skipped unless they are valued at the root.
              if (W >= W1 && (headsInHand != cardsInHand || !AnalyseB))
                break secondCut;
              U = W;
            }
            if (!succBordPlrStart.isEmpty())
              break; // next second-hand card
            W = U;
          }
          if (headsInHand == cardsInHand && AnalyseA)
            TValue[A] = Math.abs(W);
          firstCut: {
            // W ends as the lower of W and W1. A better lead keeps its W, and reaching the lowest
            // possible value ends the search outside root AnalyseA; otherwise W1 is restored
            // before the next lead.
            if (W < W1) {
              if (W == lowLimit * headsInHand && (headsInHand != cardsInHand || !AnalyseA))
                break firstCut;
            } else {
              W = W1;
            }
            if (!succBordIt.isEmpty())
              continue nextFirst;
          }
          if (headsInHand < cardsInHand) {
            elem.Answer[2] = (byte) W;
          }
          return W;
        }
      }
    }
  }
}
