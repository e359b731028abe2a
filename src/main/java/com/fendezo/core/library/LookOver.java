/*
 * Base for exhaustive play analysis of three hands. InitiateCards must run first. It checks the
 * hands, stores their bit masks and builds the Trt tables that compress a card set into an int id.
 * It then seeds a hash of position counters with every possible last trick. Each bucket of mList
 * is a binary search tree keyed by that id, and addOrSet and get share its hashing. Subclasses
 * supply calculateCount, which CalculateDeal calls for one seat and lead card; Count packs three
 * per-seat values and a winner into one int.
 */
package com.fendezo.core.library;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.utils.ArrayUtils;

import java.util.Arrays;

/**
 * Перебор раскладов раздачи. Абстрактный класс.
 */
public abstract class LookOver {
	/**
	 * Map a seat offset from the leader to an absolute seat: Nexth[i]=(i+1)%3 when seat 1 leads,
	 * Predh[i]=(i+2)%3 when seat 2 leads.
	 */
	public static final int[] Nexth = { 1, 2, 0 }, Predh = { 2, 0, 1 };

	protected int N0;
	protected final ProgressNotifier mStopSignal;
	protected long ValidCardSet;
	protected int FTrump = LookOverUtils.NO_TRUMP;
	/**
	 * Hands 0..2 followed by copies of hands 0 and 1, so S012[i+1] and S012[i+2] read the next two
	 * hands for any i in 0..2 without wrapping.
	 */
	protected final long S012[] = new long[5];
	protected final CardSet SFull = new CardSet();
	protected final CardSet FOptimalTurn = new CardSet();
	final int[] Trt0 = new int[256], Trt1 = new int[256];
	final int[] Trt2 = new int[256], Trt3 = new int[256];
	/**
	 * Bucket roots of the per-bucket search trees; mCount counts items inserted since the last
	 * clear.
	 */
	private final HashItem[] mList;
	private int mCount;
	protected final int IncTrick;

	// Хеш адреса и счетчик для хранения.
	static final class HashItem {		
		public HashItem(int id) {
			this.id = id;
		}

		final int id;
		HashItem less;
		HashItem greater;

		/**
		 * One packed Count per leading seat 0, 1 and 2; 0 means not yet set.
		 */
		int count0;
		int count1;
		int count2;

		public final int getCount(int direction) {
			switch (direction) {
			case 0:
				return count0;
			case 1:
				return count1;
			default:
				return count2;
			}
		}
		
		/**
		 * Values outside 0..2 are ignored; the long is cut to int.
		 */
		public final void setCount(int direction, long value) {
			switch (direction) {
			case 0:
				count0 = (int )value;
				break;
			case 1:
				count1 = (int )value;
				break;
			case 2:
				count2 = (int )value;
				break;
			}
		}
	}


	public LookOver(ProgressNotifier stopSignal) {
		mList = new HashItem[LookOverUtils.HashSize];
		mStopSignal = stopSignal;
		IncTrick = 1;
	}
	public LookOver(ProgressNotifier stopSignal, int add) {
		mList = new HashItem[LookOverUtils.HashSize];
		mStopSignal = stopSignal;
		IncTrick = add;
	}

	/**
	 * Returns the offset 0..2 of the winning card from the leader. A card takes over by following
	 * the current winner's suit with a higher index, or by trumping a non-trump winner. third may
	 * be Card.NONE, which never wins.
	 */
	private static int Winner(Card first, Card second, Card third, Suit trump) {
		int win = 0;
		if ((second.suit == first.suit && first.index < second.index) || (second.suit == trump && first.suit != trump)) {
			first = second;
			win = 1;
		}

		if (third != Card.NONE && ((third.suit == first.suit && first.index < third.index) || 
				(third.suit == trump && first.suit != trump))) {
			win = 2;
		}

		return win;
	}

	/**
	 * Находит или добавляет элемент хеш таблицы, в котором хранится счетчик позиции в игре.
	 * 
	 * @param cards карты, по-битовой маске
	 * @return элемент хеш таблицы
	 */

	public final HashItem addOrSet(long cards) {
		int x = (int )cards;
		// Each byte of the low 32 bits is translated by its suit's Trt table and the results are
		// packed back into one int id.
		int a = this.Trt0[x & 255] | (this.Trt1[(x >>> 8) & 255] << 8) | (this.Trt2[(x >>> 16) & 255] << 16) | (this.Trt3[x >>> 24] << 24);
		// The multiplicative hash keeps the top bits of a*HashMult as the bucket index.
		int h = (a * LookOverUtils.HashMult) >>> LookOverUtils.HashShift;

		HashItem hx = mList[h];
		if (hx != null) {
			for (;;) {
				if (a == hx.id) {
					return hx;
				}
				// Smaller ids go left, larger right; a new leaf is linked where the search ends.
				if (a < hx.id) {
					if (hx.less != null) {
						hx = hx.less;
					} else {
						hx.less = new HashItem(a);
						hx = hx.less;
						break;
					}
				} else {
					if (hx.greater != null) {
						hx = hx.greater;
					} else {
						hx.greater = new HashItem(a);
						hx = hx.greater;
						break;
					}
				}
			}
		} else {
			mList[h] = new HashItem(a);
			hx = mList[h];
		}
		// Reached only after an insertion; found items leave mCount unchanged.
		mCount++;
		return hx;
	}

	protected final int approximateCardSet(long cards) {
		int x = (int )cards;
		return this.Trt0[x & 255] | (this.Trt1[(x >>> 8) & 255] << 8) | (this.Trt2[(x >>> 16) & 255] << 16) | (this.Trt3[x >>> 24] << 24);
	}

	/**
	 * Same id and bucket as addOrSet but never inserts; returns null when the id is absent.
	 */
	public final HashItem get(long cards) {
		int x = (int )cards;
		int a = this.Trt0[x & 255] | (this.Trt1[(x >>> 8) & 255] << 8) | (this.Trt2[(x >>> 16) & 255] << 16) | (this.Trt3[x >>> 24] << 24);
		int h = (a * LookOverUtils.HashMult) >>> LookOverUtils.HashShift;

		HashItem hx = mList[h];
		if (hx == null) {
			return null;
		}
		for (;;) {
			if (a == hx.id) {
				return hx;
			}
			if (a < hx.id) {
				hx = hx.less;
			} else {
				hx = hx.greater;
			}
			if (hx == null) {
				return null;
			}
		}
	}

	public final void clear() {
		// Skips refilling the bucket array when nothing was inserted since the last clear.
		if (mCount > 0) {
			ArrayUtils.fill(mList, null);
			mCount = 0;
		}
	}

	public final int count() {
		return mCount;
	}

	public Count CalculateDeal(int hh, Card first) {
		return calculateCount(hh, LookOverUtils.newCardSet(first), S012[hh], SFull.toLong());
	}

	/**
	 * Подготовка к перебору для заданных рук.
	 * 
	 * @param hand1 первый игрок, не null
	 * @param hand2 второй игрок, не null
	 * @param mine третий игрок, не null
	 * @param trump козырь
	 * @return true, если у всех игроков поровну карт и руки не пересекаются
	 */
	public final boolean InitiateCards(ICardSet hand1, ICardSet hand2, ICardSet mine, Suit trump) {
		this.clear();
		boolean success = false;

		// Validity needs equal card counts and pairwise disjoint hands; the setup below runs even
		// when the check fails.
		this.N0 = hand2.count();
		if (this.N0 == hand1.count() && N0 == mine.count()) {
			CardSet common1 = CardSet.common(hand1, hand2);
			CardSet common2 = CardSet.common(hand1, mine);
			CardSet common3 = CardSet.common(mine, hand2);
			CardSet common = new CardSet(common1, common2, common3);
			success = common.isEmpty();
		}
		this.FTrump = trump.index;

		this.S012[0] = hand1.toLong();
		this.S012[1] = hand2.toLong();
		this.S012[2] = mine.toLong();
		this.S012[3] = S012[0];
		this.S012[4] = S012[1];
		this.SFull.replace(hand1, hand2, mine);

		short[][] trtTab = LookLibrary.getInstance().TrtTab;
		int s11 = hand1.toBitMask(Suit.SPADES);
		int c11 = hand1.toBitMask(Suit.CLUBS);
		int d11 = hand1.toBitMask(Suit.DIAMONDS);
		int h11 = hand1.toBitMask(Suit.HEARTS);
		int s12 = hand2.toBitMask(Suit.SPADES);
		int c12 = hand2.toBitMask(Suit.CLUBS);
		int d12 = hand2.toBitMask(Suit.DIAMONDS);
		int h12 = hand2.toBitMask(Suit.HEARTS);
		int s13 = mine.toBitMask(Suit.SPADES);
		int c13 = mine.toBitMask(Suit.CLUBS);
		int d13 = mine.toBitMask(Suit.DIAMONDS);
		int h13 = mine.toBitMask(Suit.HEARTS);

		short[] m14;
		short[] m11;
		// Each Trt entry applies TrtTab in turn with the suit masks of hand1, hand2 and mine to
		// the byte mask m1.
		for (int m1 = 0; m1 < 256; m1++) {
			m11 = trtTab[m1];
			m14 = trtTab[m11[s11]];
			this.Trt0[m1] = trtTab[m14[s12]][s13];

			m14 = trtTab[m11[c11]];
			this.Trt1[m1] = trtTab[m14[c12]][c13];

			m14 = trtTab[m11[d11]];
			this.Trt2[m1] = trtTab[m14[d12]][d13];

			m14 = trtTab[m11[h11]];
			this.Trt3[m1] = trtTab[m14[h12]][h13];
		}

		Count count = new Count();
		Card[] cards1 = hand1.listAsc();
		Card[] cards2 = hand2.listAsc();
		Card[] cards3 = mine.listAsc();
		// Seeds one item per combination of one card from each hand, and fills only items whose
		// count0 is still 0. Example with IncTrick 1, seat 0 leading and seat 1 winning:
		// W=[1,1,0], Win=1, packed as 1+256+16777216 = 16777473.
		for (Card element1 : cards1) {
			for (Card element2 : cards2) {
				for (Card element3 : cards3) {
					HashItem hx = this.addOrSet(LookOverUtils.newCardSet(element1.index, element2.index, element3.index));
					if (hx.count0 == 0) {
						// A new item's count fields are 0, so each replace starts from a cleared
						// Count.
						count.replace(hx.count0);
						count.W[0] = IncTrick;
						count.Win = Winner(element1, element2, element3, trump);
						count.W[count.Win] += IncTrick;
						hx.count0 = (int )count.toLong();

						count.replace(hx.count1);
						count.W[1] = IncTrick;
						// Seat 1 leads here, so its trick offset is mapped back to an absolute
						// seat.
						count.Win = Nexth[Winner(element2, element3, element1, trump)];
						count.W[count.Win] += IncTrick;
						hx.count1 = (int )count.toLong();

						count.replace(hx.count2);
						count.W[2] = IncTrick;
						count.Win = Predh[Winner(element3, element1, element2, trump)];
						count.W[count.Win] += IncTrick;
						hx.count2 = (int )count.toLong();
					}
				}
			}
		}
		return success;
	}

	/**
	 * Возвращает лучший найденный ход.
	 * 
	 * @return лучшая карта
	 */
	public Card optimalTurn() {
		return this.FOptimalTurn.top();
	}

	/*
	 * Пересчитывает позицию для игрока player и возвращает счетчик позиции.
	 */
	public abstract Count calculateCount(int player, final long S12, long Turr, long CardSet);

	/**
	 * Счетчик позиции, структура данных, по сути - массив всех W-ев.
	 */
	public static final class Count {
		/**
		 * Per-seat values for seats 0..2 and the winning seat; toLong keeps only the low 8 bits of
		 * each.
		 */
		public final int[] W = new int[3];
		public int Win;

		public Count() {
		}

		public Count(long x) {
			this.replace(x);
		}

		public final void clear() {
			this.W[0] = 0;
			this.W[1] = 0;
			this.W[2] = 0;
			this.Win = 0;
		}

		public final boolean initialized() {
			// False only when all three W values and Win are 0, matching an unset packed counter.
			return !(this.W[0] == 0 && this.W[1] == 0 && this.W[2] == 0 && this.Win == 0);
		}

		public final void replace(Count count) {
			System.arraycopy(count.W, 0, this.W, 0, this.W.length);
			this.Win = count.Win;
		}

		public final void replace(long x) {
			this.W[0] = LookOverUtils.extractW0(x);
			this.W[1] = LookOverUtils.extractW1(x);
			this.W[2] = LookOverUtils.extractW2(x);
			this.Win = LookOverUtils.extractWin(x);
		}

		/**
		 * Layout: W[0] in bits 0..7, W[1] in 8..15, W[2] in 16..23, Win in 24..31.
		 */
		public final long toLong() {
			return (this.W[0] & 0xFF) | ((long) (this.W[1] & 0xFF) << 8) | ((long) (this.W[2] & 0xFF) << 16)
					| ((long) (this.Win & 0xFF) << 24);
		}

		@Override
		public final String toString() {
			return String.format("Count [W=%s, Win=%s]", Arrays.toString(this.W), Integer.toString(this.Win));
		}
	}
}
