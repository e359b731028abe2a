/*
 * Decides a defender's whist answer against the current contract and stores it in MyBid, MyBid2,
 * Dark and CheckLevel. The constructor copies the widow, contract level and trump from the game
 * state and derives OpBid from the seat: NONE when Plr is 2, otherwise the partner's last whist
 * reduced to PASS or WHIST. performWhist passes the fragment to Bid_Wh, whose run splits the hand
 * into per-suit rank tables, estimates tricks, then picks the answer by level and OpBid. Bid_Wh
 * reads and writes the fragment's fields directly, so the constructor must have run first.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.WhistBluffHandler;

import java.util.Set;

// Решение о висте
public class FragmentWhist extends Fragment {
	// инициализация
	final CardSet Prikup = new CardSet();
	/**
	 * NONE only until the constructor copies the contract trump in; all later tests see that
	 * value.
	 */
	Suit Koz = Suit.NONE;
	// глобальные переменные (возможно, снаружи нужны)
	public Whist MyBid;
	/**
	 * Raised to WHIST only at levels 6 and 7, and without the NormalLead or FreePos checks that
	 * gate MyBid.
	 */
	public Whist MyBid2;
	/**
	 * Written at the end of run; false whenever there is no trump or Trkz is 0.
	 */
	public boolean Dark;
	/**
	 * Only ever set to true, by the bluff check for level 9 and up.
	 */
	public boolean CheckLevel;
	// глобальные переменные (нужны только внутри)
	final int Lev;
	final int Plr;
	final Bid FinCont;
	final Whist OpBid;

	public FragmentWhist(GamePlayer player, Set<PlayerOption> options) {
		super(player, options);
		Prikup.replace(mGameState.getDeal().widow);
		FinCont = mGameState.getContract();
		Lev = FinCont.level;
		Koz = FinCont.trump;
		// Seat 0 gives 0, 1 gives 2, 2 gives 1; with 2 the partner's answer is not read.
		Plr = (3 - GameHelper.getPlayerHandNum(player)) % 3;
		if (Plr == 2) {
			OpBid = Whist.NONE;
		} else if (GameHelper.getPartner(player).getState().getLastWhist() == Whist.PASS) {
			OpBid = Whist.PASS;
		} else {
			OpBid = Whist.WHIST;
		}
	}

	public void performWhist() {
		new Bid_Wh(this).run();
	}

	/* **************************************************************************
	* Собственно заказ
	************************************************************************** */
	static final class Bid_Wh {
		final FragmentWhist mFragment;
		/**
		 * Rank indexes per suit, highest first; unused slots stay 0, so M[s][0] of an empty suit
		 * is 0.
		 */
		final int[][] M = new int[4][8];
		final int[] N = new int[4];
		int HandP;
		int HandW;
		boolean Wild;
		boolean Normkz;
		boolean SingK;
		boolean Ruff;
		double Tr;
		int Nsuit;
		int Trkz;
		int Trmax;
		int Short;

		public Bid_Wh(FragmentWhist fragment) {
			mFragment = fragment;
		}

		// свободное положение
		private boolean FreePos() {
			Bid declarerBid = mFragment.mGameState.getDeclarer().getState().getLastNoPassBid();
			Bid partnerBid = GameHelper.getPartner(mFragment.mPlayer).getState().getLastNoPassBid();
			Bid playerBid = mFragment.mPlayer.getState().getLastNoPassBid();
			// Takes the higher-indexed of the partner's and the player's last non-pass bids and
			// measures how far the contract outbids it.
			Bid bid = partnerBid.index > playerBid.index ? partnerBid : playerBid;
			int diff = mFragment.Lev - bid.level;
			if (mFragment.Lev == mFragment.MinBidLev()) {
				return bid.index > 0;
			} else {
				// E.g. level 8 over a side bid of 6 gives diff 2 and is free; diff 1 also needs a
				// higher trump index than that bid or a contract exactly one level over the
				// declarer's own last bid.
				return diff >= 2
						|| diff == 1 && (mFragment.Koz.index > bid.trump.index
								|| mFragment.FinCont.level - declarerBid.level == 1);
			}
		}

		// проверка бубен (или червей, если бубны козыри)
		private boolean NormalBubna() {
			// Only the second hand with 2 to 4 cards here, and no ace–queen pair lessOrEqual the
			// widow, can return false.
			final Suit s = (mFragment.Koz != Suit.DIAMONDS) ? Suit.DIAMONDS : Suit.HEARTS;
			if (mFragment.hand == 2 && mFragment.mPlayerCards.suitSizeIsBetween(s, 2, 4)
					&& !s.cardSet(Rank.ACE, Rank.QUEEN).lessOrEqual(mFragment.Prikup)) {
				// Ace on top fails only if the widow holds that king; king on top passes only with
				// the queen next; other tops pass.
				switch (Rank.fromIndex(M[s.index][0])) {
				case ACE:
					return !mFragment.Prikup.contains(s, Rank.KING);
				case KING:
					return M[s.index][1] == Rank.QUEEN.index;
				default:
				}
			}
			return true;
		}

		public void run() {
			// инициализация
			mFragment.MyBid = Whist.PASS;
			mFragment.MyBid2 = Whist.PASS;
			// установить сторону раздачи
			HandP = (mFragment.hand + mFragment.Plr - 1) % 3 + 1;
			HandW = (mFragment.hand - mFragment.Plr + 2) % 3 + 1;
			// учёт раздачи для статистики блефа
			if (mFragment.OpBid.compareTo(Whist.NONE) > 0
					&& mFragment.mGameState.getDeclarer().getType() == PlayerType.BOTTOM) {
				WhistBluffHandler handler = mFragment.mGameState.getGameContext().getBluffHandler();
				if (handler != null) {
					handler.addDeal();
				}
			}
			// Разобрать руку
			// M[4][8]; ранги карт каждой масти по убыванию
			// N[4]; количество карт масти
			for (Card card : mFragment.mPlayerCards.listDesc()) {
				final int s = card.suit.index;
				M[s][N[s]] = card.rank.index;
				N[s]++;
			}
			// Оценка взяток по мастям
			Tr = 0.0;
			Trkz = 0;
			Nsuit = 0;
			for (Suit suit : Suit.SUITS) {
				final int ns = N[suit.index];
				if (ns > 0) {
					int desc = suit != mFragment.Koz ? Consts.Desc8[ns - 1] : Consts.Desc9[ns - 1];
					final int part1 = mFragment.processSuitMin(M[suit.index], ns, desc);
					final double Chansz = ConstsFloat.Z1[0][part1];
					// Side-suit chances add up as fractions in Tr; the trump chance is rounded
					// into the whole count Trkz.
					if (suit != mFragment.Koz) {
						Tr += Chansz;
					} else {
						Trkz += Math.round(Chansz);
					}
					if (Chansz > 0) {
						Nsuit++;
					}
					// бескозырка
					if (mFragment.Koz == Suit.NO_TRUMP && HandP > 1) {
						desc = Consts.Desc10[ns - 1];
						final int part2 = mFragment.processSuitMin(M[suit.index], ns, desc);
						Trkz += Math.round(ConstsFloat.Z1[0][part2]);
						Tr = ConstsFloat.Z1[0][part2] > Chansz ? Tr - Chansz
								: Tr - ConstsFloat.Z1[0][part2];
					}
				}
			}
			// Оценка старших карт по мастям
			Trmax = 0;
			for (Suit suit : Suit.SUITS) {
				final int ns = N[suit.index];
				final Rank rank = Rank.fromIndex(M[suit.index][0]);
				// Lower is stronger: 0 for an ace, 1 for a king with 2+ cards, 2 for a queen with
				// 3+, 3 for a jack with 4+, else 8 minus length, so a void adds 8.
				final int part = (ns >= 1 && rank == Rank.ACE) ? 0
						: (ns >= 2 && rank == Rank.KING) ? 1
						: (ns >= 3 && rank == Rank.QUEEN) ? 2
						: (ns >= 4 && rank == Rank.JACK) ? 3 : 8 - ns;
				Trmax += part;
			}
			// Наименьшая масть
			Short = Integer.MAX_VALUE;
			for (Suit suit : Suit.SUITS) {
				final int ns = N[suit.index];
				if (suit != mFragment.Koz && ns < Short) {
					Short = ns;
				}
			}
			// возможность бить козырем
			Ruff = Short == 0 && mFragment.Koz.index < Suit.NO_TRUMP.index && HandW == 1
					&& N[mFragment.Koz.index] > 0;
			// Наличие голого короля
			for (int i = 0; i <= 3; i++) {
				SingK = N[i] == 1 && M[i][0] == Rank.KING.index;
				if (SingK) {
					break;
				}
			}
			// козыри не из голого короля и не из дамы второй
			Normkz = mFragment.Koz == Suit.NO_TRUMP
					|| !(N[mFragment.Koz.index] == 1 && M[mFragment.Koz.index][0] == Rank.KING.index)
							&& !(N[mFragment.Koz.index] == 2 && M[mFragment.Koz.index][0] == Rank.QUEEN.index);
			// количество коротких мастей
			final int[] kap = new int[3];
			for (Suit suit : Suit.SUITS) {
				int ns = N[suit.index];
				if (ns <= 2) {
					kap[ns]++;
				}
			}
			// E.g. 6-5-1-0 qualifies (two suits of length at most 1, no doubleton), and so does
			// 6-4-2-0 (one void, no singleton, one doubleton).
			Wild = Nsuit >= 2 && !SingK
					&& (kap[0] + kap[1] == 2 && kap[2] == 0
							|| kap[0] == 1 && kap[1] == 0 && kap[2] == 1);

			// Only the first hand consults leadSuit; no trump with a whisting partner and HandP
			// above 1 always spoils the lead.
			boolean NormalLead = (mFragment.hand > 1 || mFragment.leadSuit(mFragment.mPlayerCards, mFragment.Prikup,
					mFragment.Plr).index >= Suit.SPADES.index)
					&& !(mFragment.Koz == Suit.NO_TRUMP && mFragment.OpBid == Whist.WHIST && HandP > 1);
			// прибавка за отсутствующую масть
			if (mFragment.Koz.index < Suit.NO_TRUMP.index && Short == 0) {
				// A side void adds a full trick, or 0.8 when the partner has whisted.
				Tr += mFragment.OpBid != Whist.WHIST ? 1 : 0.8;
			}
			// перебор по уровням (в порядке возрастания) 6-10
			switch (mFragment.Lev) {
			case 6:
				if (Trkz >= 3 || mFragment.Koz.index < Suit.NO_TRUMP.index && N[mFragment.Koz.index] == 4
						&& Trkz > 0) {
					if (mFragment.OpBid == Whist.PASS || NormalLead) {
						mFragment.MyBid = Whist.WHIST;
					}
					mFragment.MyBid2 = Whist.WHIST;
				} else {
					switch (mFragment.OpBid) {
					case NONE:
						switch (Trkz) {
						case 2:
							if (Tr > 0) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							mFragment.MyBid2 = Whist.WHIST;
							break;
						case 1:
							if (Tr > 1.249) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							// The float cast makes excesses too small for float, such as
							// 1.00000001, equal 1 and not count.
							if (Float.compare((float) Tr, 1) > 0) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						case 0:
							if (Tr > 2.249) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 2.249 || Float.compare((float) Tr, 2) > 0 && Normkz) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						default:
						}
						break;
					case WHIST:
						switch (Trkz) {
						case 2:
							if (NormalLead) {
								mFragment.MyBid = Whist.WHIST;
							}
							mFragment.MyBid2 = Whist.WHIST;
							break;
						case 1:
							if (Tr > 1.299) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 1) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						case 0:
							if (Tr > 2.299) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 2.299 || Tr > 1.999 && Normkz) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						default:
						}
						break;
					case PASS:
						switch (Trkz) {
						case 2:
							mFragment.MyBid = Whist.WHIST;
							break;
						case 1:
							mFragment.MyBid = Tr > 1.199 ? Whist.WHIST : Whist.HALF;
							break;
						case 0:
							mFragment.MyBid = Tr > 2.499 || Tr > 2.199 && Normkz ? Whist.WHIST : Whist.HALF;
							break;
						default:
						}
						break;
					}
				}
				break;
			case 7:
				if (Trkz >= 2 || mFragment.Koz.index < Suit.NO_TRUMP.index && N[mFragment.Koz.index] == 4
						&& Trkz > 0) {
					if (mFragment.OpBid == Whist.PASS || FreePos() || NormalLead) {
						mFragment.MyBid = Whist.WHIST;
					}
					mFragment.MyBid2 = Whist.WHIST;
				} else {
					switch (mFragment.OpBid) {
					case NONE:
						switch (Trkz) {
						case 1:
							if (Tr > 0.499) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 0) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						case 0:
							if (Tr > 1.499) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 1.499 || Tr > 1.001 && Normkz) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						default:
						}
						break;
					case WHIST:
						switch (Trkz) {
						case 1:
							if (NormalLead) {
								mFragment.MyBid = Whist.WHIST;
							}
							mFragment.MyBid2 = Whist.WHIST;
							break;
						case 0:
							if (Tr > 1.599) {
								if (NormalLead) {
									mFragment.MyBid = Whist.WHIST;
								}
							}
							if (Tr > 1.599 || Tr > 0.999 && Normkz) {
								mFragment.MyBid2 = Whist.WHIST;
							}
							break;
						default:
						}
						break;
					case PASS:
						switch (Trkz) {
						case 1:
							mFragment.MyBid = Tr > 0.399 ? Whist.WHIST : Whist.HALF;
							break;
						case 0:
							mFragment.MyBid = Tr > 1.999 || Tr > 1.399 && Normkz ? Whist.WHIST : Whist.HALF;
							break;
						default:
						}
						break;
					}
				}
				break;
			case 8:
				switch (mFragment.OpBid) {
				case NONE:
					// With no partner answer, side strength counts only with NormalLead; after a
					// PASS the same tests need no lead check.
					if (Trkz >= 1 || Trmax < 10 || Ruff || NormalLead && (Nsuit >= 3 || !SingK && Tr > 0.999 || Wild)) {
						mFragment.MyBid = Whist.WHIST;
					}
					break;
				case WHIST:
					if (Trkz >= 1 || Tr > 1.999) {
						if (FreePos() || NormalLead) {
							mFragment.MyBid = Whist.WHIST;
						}
					}
					break;
				case PASS:
					if (Trkz >= 1 || Trmax < 10 || Ruff || Nsuit >= 3 || !SingK && Tr > 0.999 || Wild) {
						mFragment.MyBid = Whist.WHIST;
					}
					break;
				}
				break;
			case 9:
				// Without a trump trick, levels 9 and 10 whist only when the partner has not
				// whisted.
				if (Trkz >= 1 || mFragment.OpBid != Whist.WHIST
						&& (Trmax < 10 || Ruff || Nsuit >= 3 && Normkz || Wild)) {
					mFragment.MyBid = Whist.WHIST;
				}
				break;
			case 10:
				if (Trkz >= 1 || mFragment.OpBid != Whist.WHIST && (Trmax < 10 || Ruff)) {
					mFragment.MyBid = Whist.WHIST;
				}
				break;
			default:
				break;
			}
			// блеф при защите (>= 9)
			if (mFragment.Lev >= 9) {
				if (mFragment.OpBid.compareTo(Whist.NONE) > 0
						&& mFragment.mGameState.getDeclarer().getType() == PlayerType.BOTTOM && FreePos()) {
					WhistBluffHandler handler = mFragment.mGameState.getGameContext().getBluffHandler();
					// A partner's PASS plus isBluffStat for this level forces WHIST; CheckLevel is
					// set even without a handler.
					if (mFragment.OpBid == Whist.PASS && handler != null && handler.isBluffStat(mFragment.Lev)) {
						mFragment.MyBid = Whist.WHIST;
					}
					mFragment.CheckLevel = true;
				}
			}
			// разрешение на игру втёмную
			if (mFragment.Koz == Suit.NO_TRUMP || Trkz == 0) {
				mFragment.Dark = false;
			} else {
				// Trkz above 0 means a trump is held, so index N-1 is valid; the lowest trump's
				// index must equal 8 minus the trump count, e.g. 5 for three trumps.
				final boolean Ntop = M[mFragment.Koz.index][N[mFragment.Koz.index] - 1] == 8 - N[mFragment.Koz.index];
				// Dark stays allowed only when none of these holds.
				mFragment.Dark = !((mFragment.hand == 1 && Ntop
						|| HandW == 1 && N[mFragment.Koz.index] <= 2 && Ntop
						|| HandP > 1 && N[mFragment.Koz.index] >= 4
						|| Short > 1
						|| !NormalLead
						|| HandW == 1 && Short == 1 && !NormalBubna()
						|| mFragment.Lev >= 8 && Ruff));
			}
		}

	}
}
