package com.fendezo.core.library;

import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.utils.ArrayUtils;

public final class LookOverRaspas extends LookOver {
	/*----------------------------------   Private fields   ---------------------------------*/
	private int NextDeskSuit; // Suit led on the next trick, or NO_TRUMP
	private short[][] currentSet;    // Table used to look up the leading seat's cards

	final byte[][][] CardList;

	private final short[][] FSetRen;       // Used when the seat has no cards of the led suit
	private final short[][] FSetNoRen;	   // Used when the seat follows suit
	private static final long OVER_TRICK;     // Greater than all possible
	
	private long CountPrim(long FMid, int seat) {
		if (mStopSignal != null) {
			mStopSignal.stopCheck();
		}
		
		int CurSeat = seat;
		int NextSeat = Nexth[CurSeat];
		int NNSeat = Nexth[NextSeat];
		
		long FMyCard = LookOverUtils.newCommonCardSet(FMid, S012[CurSeat], ValidCardSet);
		long FNextSet = LookOverUtils.newCommonCardSet(FMid, S012[NextSeat], ValidCardSet);
		long FNNSet = LookOverUtils.newCommonCardSet(FMid, S012[NNSeat], ValidCardSet);
		// The ValidCardSet restriction applies only to the outermost call. Every nested call sees
		// the full 32-card mask.
		ValidCardSet = LookOverUtils.FULL_CARDSET;
		
		// Own cards are looked up in the previous table, deeper levels use NoSeqAndRen
		short[][] pOld = currentSet;
		short[][] pNoSequence = LookLibrary.getInstance().NoSeqAndRen;
		
		currentSet = pNoSequence;
		
		long PartialCount = OVER_TRICK;
		long ReturnSet = 0;
		long secondThinkingSet = 0;
		long firstThinkingSet = 0;
		long Result;
		
		for (int suit = 0; suit < 4; suit++) {
			// All cards of suit belonging to my hand
			int index = LookOverUtils.getSet(pOld, FMyCard, FMid, suit);
			byte[] CardList1 = CardList[suit][index];
			if (CardList1.length <= 0) {
				continue;
			}
			short[][] pNext;
			short[][] pnn;
			int nsStart, nsStop, nnStart, nnStop;
			// A seat void in the led suit may discard any suit, so its card loop spans
			// SPADES..HEARTS.
			if (LookOverUtils.noSuit(FNextSet, suit)) {
				nsStart = LookOverUtils.SPADES;
				nsStop = LookOverUtils.HEARTS;
				pNext = FSetRen;
			} else {
				pNext = FSetNoRen;
				nsStart = suit;
				nsStop = nsStart;
			}
			if (LookOverUtils.noSuit(FNNSet, suit)) {
				nnStart = LookOverUtils.SPADES;
				nnStop = LookOverUtils.HEARTS;
				pnn = FSetRen;
			} else {
				pnn = FSetNoRen;
				nnStart = suit;
				nnStop = nnStart;
			}
			// Iterates over all cards
			for (int PlayIdx = CardList1.length - 1; PlayIdx >= 0; PlayIdx--) {
				byte a0 = CardList1[PlayIdx];
				long PartialCount2 = OVER_TRICK;
				// Iterates over all cards of next
				for (int NextSuit = nsStart; NextSuit <= nsStop; NextSuit++) {
					final byte[] CardList11 = CardList[NextSuit][LookOverUtils.getSet(pNext, FNextSet, FMid, NextSuit)];
					for (int NextPlayIdx = CardList11.length - 1; NextPlayIdx >= 0; NextPlayIdx--) {
						byte a1 = CardList11[NextPlayIdx];
						long SetNNCount = OVER_TRICK;
						// Iterates over all cards of NN - next next
						for (int NNSuit = nnStart; NNSuit <= nnStop; NNSuit++) {
							final byte[] CardList3 = CardList[NNSuit][LookOverUtils.getSet(pnn, FNNSet, FMid, NNSuit)];
							for (int NNPlayIDx = CardList3.length - 1; NNPlayIDx >= 0; NNPlayIDx--) {
								byte a2 = CardList3[NNPlayIDx];
								long trickSet = LookOverUtils.newCardSet(a0, a1, a2);
								// Seat that takes this trick
								byte winner = LookOverUtils.extractWin(get(trickSet).getCount(CurSeat));
								long FMonteCarlo = LookOverUtils.removeFromCardSet(FMid, trickSet);
								HashItem rs_set = addOrSet(FMonteCarlo);
								{ // Restore item from hash table
									Result = rs_set.getCount(winner);
									// Zero means "not cached". A stored result is never zero,
									// because the winner's byte always gets at least one trick
									// added.
									if (Result == 0) { // Item absent in hash
										// Count the rest of the cards and put the result in hash
										Result = CountPrim(FMonteCarlo, winner);
										Result = LookOverUtils.addW(Result, winner, 1);
										rs_set.setCount(winner, Result);
									}
								}
								// Each seat minimises its own count in turn: NN over its replies,
								// then Next, then the current seat.
								if (LookOverUtils.compareW(Result, SetNNCount, NNSeat) < 0) {
									SetNNCount = Result;
									ReturnSet = trickSet;
									// Stopping early is only valid because a zero count can't be
									// improved on.
									if (LookOverUtils.emptyW(SetNNCount, NNSeat)) {
										// NN takes no tricks - he can't do better
										break;
									}
								}
							} // for NN
							if (LookOverUtils.emptyW(SetNNCount, NNSeat)) {
								break;
							}
						}
						if (LookOverUtils.compareW(SetNNCount, PartialCount2, NextSeat) < 0) {
							PartialCount2 = SetNNCount;
							secondThinkingSet = ReturnSet;
							if (LookOverUtils.emptyW(PartialCount2, NextSeat)) {
								break;
							}
						}
					}
					if (LookOverUtils.emptyW(PartialCount2, NextSeat)) {
						break;
					}
				} // for Next
				if (LookOverUtils.compareW(PartialCount2, PartialCount, CurSeat) < 0) {
					PartialCount = PartialCount2;
					firstThinkingSet = secondThinkingSet;
					if (LookOverUtils.emptyW(PartialCount, CurSeat)) {
						break;
					}
				}
			} // for PlayIdx
			if (LookOverUtils.emptyW(PartialCount, CurSeat)) {
				break;
			}
		} // for suit
		
		// No move was evaluated: all remaining cards of the current seat count as its tricks
		if (LookOverUtils.extractW0(PartialCount) > 10) {
			// Example: with 3 cards left for seat 1, the count is 3 << 8.
			PartialCount = LookOverUtils.newCount(LookOverUtils.commonCount(FMid, S012[CurSeat]), CurSeat);
			firstThinkingSet = 0;
		}
		// Nested calls also write FOptimalTurn, but this write runs after all of them return. The
		// outermost call's move is what remains.
		FOptimalTurn.replace(firstThinkingSet);
		return PartialCount;
	}
	
	private long CountFirstSecond(long FMid, int SeatIndx, int Suit0) {
		if (mStopSignal != null) {
			mStopSignal.stopCheck();
		}
		
		int CurSeat = SeatIndx;
		int NextSeat = Nexth[CurSeat];
		int NNSeat = Nexth[NextSeat];
		
		long FMyCard = LookOverUtils.newCommonCardSet(FMid, S012[CurSeat], ValidCardSet);
		long FNextSet = LookOverUtils.newCommonCardSet(FMid, S012[NextSeat], ValidCardSet);
		long FNNSet = LookOverUtils.newCommonCardSet(FMid, S012[NNSeat], ValidCardSet);
		ValidCardSet = LookOverUtils.FULL_CARDSET;
		
		// The caller's NextDeskSuit is saved and the field is reset to NO_TRUMP. A nested
		// CountFirstSecond for the following trick then reads NO_TRUMP and recurses into
		// CountPrim, so at most two tricks take this path.
		int NextDeskSuit0 = NextDeskSuit;
		NextDeskSuit = LookOverUtils.NO_TRUMP;
		long PartialCount = OVER_TRICK;
		long Result;
		long ReturnSet = 0;
		long secondThinkingSet = 0;
		long firstThinkingSet = 0;
		int myStart, myStop, nsStart, nsStop, nnStart, nnStop, countSeat;
		short[][] pMy, pNext, pnn;
		
		// If the current seat lacks Suit0, any of its cards may go.
		if (LookOverUtils.noSuit(FMyCard, Suit0)) {
			myStart = LookOverUtils.SPADES;
			myStop = LookOverUtils.HEARTS;
			pMy = LookLibrary.getInstance().NoSeq;
		} else {
			pMy = FSetNoRen;
			myStart = Suit0;
			myStop = myStart;
		}
		
		if (LookOverUtils.noSuit(FNextSet, Suit0)) {
			nsStart = LookOverUtils.SPADES;
			nsStop = LookOverUtils.HEARTS;
			pNext = FSetRen;
			// countSeat is passed to the trick table. It is NNSeat if NN follows Suit0, else
			// NextSeat if Next follows, else CurSeat.
			countSeat = CurSeat;
		} else {
			pNext = FSetNoRen;
			nsStart = Suit0;
			nsStop = nsStart;
			countSeat = NextSeat;
		}
		
		if (LookOverUtils.noSuit(FNNSet, Suit0)) {
			nnStart = LookOverUtils.SPADES;
			nnStop = LookOverUtils.HEARTS;
			pnn = FSetRen;
		} else {
			pnn = FSetNoRen;
			nnStart = Suit0;
			nnStop = nnStart;
			countSeat = NNSeat;
		}
		
		// Start cycle
		for (int FMySuit = myStart; FMySuit <= myStop; FMySuit++) {
			final byte[] Cards = CardList[FMySuit][LookOverUtils.getSet(pMy, FMyCard, FMid, FMySuit)];
			// If there are no current suit cards - go to next
			if (Cards.length <= 0) {
				continue;
			}
			for (byte a0 : Cards) {
				long PartialCount2 = OVER_TRICK;
				// Iterates over all cards of next
				for (int NextSuit = nsStart; NextSuit <= nsStop; NextSuit++) {
					final byte[] Cards2 = CardList[NextSuit][LookOverUtils.getSet(pNext, FNextSet, FMid, NextSuit)];
					for (byte a1 : Cards2) {
						long SetNNCount = OVER_TRICK;
						// Iterates over all cards of NN - next next
						for (int NNSuit = nnStart; NNSuit <= nnStop; NNSuit++) {		
							final byte[] Cards3 = CardList[NNSuit][LookOverUtils.getSet(pnn, FNNSet, FMid, NNSuit)];
							for (byte a2 : Cards3) {
								long trickSet = LookOverUtils.newCardSet(a0, a1, a2);
								// Seat that takes this trick
								byte winner = LookOverUtils.extractWin(get(trickSet).getCount(countSeat));
								long FMonteCarlo = LookOverUtils.removeFromCardSet(FMid, trickSet);
								HashItem rs_set = addOrSet(FMonteCarlo);
								{
									Result = rs_set.getCount(winner);
									if (Result == 0) { // No item in hash
										if (NextDeskSuit0 == LookOverUtils.NO_TRUMP) {
											// The next trick is started by CurSeat again, not by
											// the winner.
											Result = CountPrim(FMonteCarlo, CurSeat);
											Result = LookOverUtils.addW(Result, winner, 1);
										} else {
											Result = CountFirstSecond(FMonteCarlo, CurSeat, NextDeskSuit0);
											// Partial count + count for recently taken card
											Result = LookOverUtils.addW(Result, winner, 1);
										}
										rs_set.setCount(winner, Result);
									}
								} 
								if (LookOverUtils.compareW(Result, SetNNCount, NNSeat) < 0) {
									SetNNCount = Result;
									ReturnSet = trickSet;
									if (LookOverUtils.emptyW(SetNNCount, NNSeat)) {
										break;
									}
								}
							} // for NN
							if (LookOverUtils.emptyW(SetNNCount, NNSeat)) {
								break;
							}
						}
						if (LookOverUtils.compareW(SetNNCount, PartialCount2, NextSeat) < 0) {
							PartialCount2 = SetNNCount;
							secondThinkingSet = ReturnSet;
							if (LookOverUtils.emptyW(PartialCount2, NextSeat)) {
								break;
							}
						}
					}
					if (LookOverUtils.emptyW(PartialCount2, NextSeat)) {
						break;
					}
				} // for Next
				if (LookOverUtils.compareW(PartialCount2, PartialCount, CurSeat) < 0) {
					PartialCount = PartialCount2;
					firstThinkingSet = secondThinkingSet;
					if (LookOverUtils.emptyW(PartialCount, CurSeat)) {
						// FOptimalTurn must be set before the early return, as on the normal exit.
						FOptimalTurn.replace(firstThinkingSet);
						return PartialCount;
					}
				}
			} // for PlayIdx
		}
		FOptimalTurn.replace(firstThinkingSet);
		return PartialCount;
	}
	
	@Override
	public final Count calculateCount(int SeatIndx, long desk_cards, long distribution, long discard) {
		int ncf = LookOverUtils.commonCount(desk_cards, SFull.toLong());
		switch (ncf) {
			case 0:
				// S012 is indexed at SeatIndx + 1 and SeatIndx + 2, with no wrap to Nexth.
				ValidCardSet = S012[SeatIndx + 1];
				ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, S012[SeatIndx + 2]);
				ValidCardSet = LookOverUtils.retainInCardSet(ValidCardSet, discard);
				ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, distribution, desk_cards);
				break;
			case 1:
				ValidCardSet = S012[SeatIndx + 2];
				ValidCardSet = LookOverUtils.retainInCardSet(ValidCardSet, discard);
				ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, distribution, desk_cards);
				break;
			case 2:
				ValidCardSet = LookOverUtils.newCardSet(distribution, desk_cards); // known distribution + 2 cards on desk
				break;
			default:
				throw new InternalErrorException("Internal error 1");
		}
		// The top-level call looks up own cards in NoSeq; deeper levels switch to NoSeqAndRen.
		currentSet = LookLibrary.getInstance().NoSeq;

		long Result;
		// If every desk card is in SFull, a normal lead follows. Otherwise a desk card outside
		// SFull fixes the led suit for this trick.
		if (LookOverUtils.removeFromCardSet(desk_cards, SFull.toLong()) == 0) {
			Result = CountPrim(LookOverUtils.newCardSet(desk_cards, discard), SeatIndx);
		} else {
			if (LookOverUtils.cardCount(LookOverUtils.newCardSet(desk_cards, discard)) == 31) {
				// Only one card is left outside: its suit is led on the next trick
				NextDeskSuit = CardSet.ALL.clone().remove(desk_cards)
						.remove(SFull).top().suit.index;
			} else {
				NextDeskSuit = LookOverUtils.NO_TRUMP;
			}
			// The led suit is the suit of the desk card not taken from SFull
			Result = CountFirstSecond(LookOverUtils.newCardSet(desk_cards, discard), SeatIndx,
					new CardSet(desk_cards)
							.remove(SFull).top().suit.index);
		}
		
		// The recorded move is a three-card trick. Retaining distribution keeps only the cards
		// from the hand being evaluated.
		if (FOptimalTurn.isEmpty()) {
			// No move was recorded: take the top card of the hand
			FOptimalTurn.replace(new CardSet(distribution).top());
		} else {
			FOptimalTurn.retain(distribution);
		}
		return new Count(Result);
	}

	/*--------------------------------   Construction code   --------------------------------*/
	public LookOverRaspas(ProgressNotifier progressNotifier) {
		super(progressNotifier);
		LookLibrary lib = LookLibrary.getInstance();
		final byte[][][] list = lib.cardList;
		
		CardList = list;
		FSetRen = lib.NoSeq;
		FSetNoRen = lib.NoSeq;
	}

	static {
		// Filling every seat byte with 13 makes any reachable count compare lower than OVER_TRICK.
		Count over = new Count();
		ArrayUtils.fill(over.W, 13);
		OVER_TRICK = over.toLong();
	}
}
