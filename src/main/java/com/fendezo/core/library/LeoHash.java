/*
 * Precomputes static lookup tables and keeps a chained hash table of positions. The tables cover
 * three things: per-byte lowest-bit values and indices, the winning seat of a three-card trick
 * among cards 0..31 with and without a trump suit, and an Allow table of bit masks. HashSearch
 * maps the four suit masks of a CardSet through the weight arrays W0..W3 and orders the weights
 * into a 64-bit key. It then finds or creates the Elem for that key. InitiateHash must run before
 * HashSearch; DeleteHash drops the table until InitiateHash runs again.
 */
package com.fendezo.core.library;

import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.utils.ArrayUtils;

/**
 * Хеш таблица для позиций.
 */
final class LeoHash {
	/**
	 * Both indexed [first][second][third] by card index 0..31, where suit is index/8 and a higher
	 * index beats a lower one of the same suit; WinKoz treats indices 24..31 as trump.
	 */
	static final byte[][][] WinKoz;
	static final byte[][][] WinNT;
	/**
	 * Allow[m1][m1|m2] is filled only for disjoint byte masks m1 and m2; every other entry stays
	 * 0.
	 */
	static final short[][] Allow;
	/**
	 * The three per-byte tables below are indexed by a mask 1..255; entry 0 is never written and
	 * stays 0.
	 */
	static final short[] MinBit;
	static final short[] mUnder; // m, номер младшего бита
	static final short[] MinBitOut; // AllCardsSet-(2**m)
	
	static {
		WinKoz = new byte[32][32][32];
		WinNT = new byte[32][32][32];
		Allow = new short[256][256];
		MinBit = new short[256];
		mUnder = new short[256]; // m, номер младшего бита
		MinBitOut = new short[256]; // AllCardsSet-(2**m)
		
		// The table builders are independent of each other; they run once, when the class is first
		// used.
		ByteArrays();
		CountWin();
		CountAllow();
	}

	/**
	 * Example for k=12 (binary 1100): MinBit=4, MinBitOut=8, mUnder=2. The loop starts at 1
	 * because the bit-shifting loops would never end for 0.
	 */
	private static void ByteArrays() {
		short k, mm, mult;

		for (k = 1; k <= 255; k++) {
			mult = 1;
			mm = k;
			while ((mm & 1) == 0) {
				mm >>= 1;
				mult <<= 1;
			}
			MinBit[k] = mult;
			MinBitOut[k] = (short) (k & (~mult));
			
			mm = 0;
			mult = k;
			while ((mult & 1) == 0) {
				mult >>= 1;
				mm++;
			}
			mUnder[k] = mm;
		}
	}

	/**
	 * Card c1 leads, and a card only takes over by following the current winner's suit with a
	 * higher index or, in WinKoz, by trumping a non-trump winner. Example c1=3, c2=5, c3=26: c2
	 * beats c1 in suit 0, so WinNT gives 1, while WinKoz gives 2 because 26 is a trump.
	 */
	private static void CountWin()
	/*
	 * WinNT[32][32][32], WinKoz[32][32][32]: номер карты, берущей взятку (0, 1 или 2), без козыря и с козырем.
	 */
	{
		for (int c1 = 0; c1 <= 31; c1++) {
			for (int c2 = 0; c2 <= 31; c2++) {
				byte W1 = 0, W2;
				int c = c1, ck;

				// c holds the card winning after two cards and W1 its seat, ignoring trump.
				if (c1 / 8 == c2 / 8 && c1 < c2) {
					W1 = 1;
					c = c2;
				}
				W2 = W1;
				ck = c;
				// ck and W2 repeat this with trump: a trump second card beats a non-trump lead.
				if (c1 < 24 && c2 >= 24) {
					W2 = 1;
					ck = c2;
				}
				for (int c3 = 0; c3 <= 31; c3++) {
					WinNT[c1][c2][c3] = (c / 8 == c3 / 8 && c < c3) ? 2 : W1;

					WinKoz[c1][c2][c3] = ((ck / 8 == c3 / 8 && ck < c3) || (ck < 24 && c3 >= 24)) ? 2 : W2;
				}
			}
		}
	}

	/**
	 * Scans bits from low to high and marks each m1 bit that is the first m1 bit after the start
	 * or after an m2 bit; bits in neither mask are skipped. Example m1=1011b, m2=0100b: bit 0
	 * marked, bit 1 skipped, bit 2 resets, bit 3 marked, so Allow=1001b.
	 */
	private static void CountAllow() {
		ArrayUtils.fill(Allow, (short) 0);

		int m1, m2, mm;
		boolean x1;

		for (m1 = 0; m1 <= 255; m1++) {
			for (m2 = 0; m2 <= 255; m2++) {
				if ((m1 & m2) == 0) {
					x1 = true;
					mm = 1;
					// x1 is true while the next m1 bit met should be marked.
					while (true) {
						if (x1) {
							if ((m1 & mm) > 0) {
								x1 = false;
								Allow[m1][m1 | m2] = (short) (Allow[m1][m1 | m2] | mm);
							}
						} else if ((m2 & mm) > 0) {
							x1 = true;
						}
						if (mm == 128) {
							break;
						}
						mm <<= 1;
					}
				}
			}
		}
	}

	/**
	 * Bucket array with MaxHash+1 chains of Elem; null until InitiateHash.
	 */
	private Elem[] Hash;

	/**
	 * Bucket index is (|key| % MaxHash) * Mult % MaxHash.
	 */
	private static final int MaxHash = 100003, Mult = 107;
	private static final boolean Optima = true;

	static final class Elem {
		/**
		 * Optima is constant true, so each Answer holds 3 bytes.
		 */
		final byte[] Answer = new byte[Optima ? 3 : 5];
		final Elem Next;
		final long Key;

		Elem(long k, Elem hp) {
			this.Key = k;
			this.Next = hp;
		}
	}

	/**
	 * Weight per suit mask, read by HashSearch as W0 spades, W1 clubs, W2 diamonds, W3 hearts.
	 */
	final int[] W0 = new int[256], W1 = new int[256], W2 = new int[256], W3 = new int[256];
	/**
	 * When true, the hearts weight stays in key slot 3 and only the other three are sorted; when
	 * false all four are sorted.
	 */
	boolean Koz;

	void InitiateHash() {
		Hash = new Elem[MaxHash + 1];
	}

	void DeleteHash() {
		Hash = null;
	}

	/**
	 * Index 0..31 of the lowest set bit in the low 32 bits of M, found a byte at a time. Example
	 * M=0x300 gives 8+0=8. If all 32 bits are zero it returns 24.
	 */
	static int Under(long M) {
		short m = (short) (M & 255);

		if (m > 0) {
			return mUnder[m];
		}
		m = (short) ((M >>> 8) & 255);
		if (m > 0) {
			return 8 + mUnder[m];
		}
		m = (short) ((M >>> 16) & 255);
		if (m > 0) {
			return 16 + mUnder[m];
		}
		m = (short) ((M >>> 24) & 255);
		return 24 + mUnder[m];
	}

	/**
	 * Like Under but reads suit masks in order spades, clubs, diamonds, hearts and also removes
	 * the found card from fingers. An empty set leaves hearts at 0 and returns 24.
	 */
	static int UnderOut(CardSet fingers) {
		short m = fingers.toBitMask(Suit.SPADES);

		if (m > 0) {
			fingers.replace(Suit.SPADES, MinBitOut[m]);
			return mUnder[m];
		}

		m = fingers.toBitMask(Suit.CLUBS);
		if (m > 0) {
			fingers.replace(Suit.CLUBS, MinBitOut[m]);
			return 8 + mUnder[m];
		}

		m = fingers.toBitMask(Suit.DIAMONDS);
		if (m > 0) {
			fingers.replace(Suit.DIAMONDS, MinBitOut[m]);
			return 16 + mUnder[m];
		}

		m = fingers.toBitMask(Suit.HEARTS);
		fingers.replace(Suit.HEARTS, MinBitOut[m]);

		return 24 + mUnder[m];
	}

	/**
	 * Returns the existing Elem for the position's key or a new one pushed at the head of its
	 * chain. The key packs the sorted weights, so positions whose suit weights differ only by suit
	 * order share an entry.
	 */
	final Elem HashSearch(CardSet cards) {
		final int [] W = new int[4];
		int x;

		int sp = W0[cards.toBitMask(Suit.SPADES)];
		int cl = W1[cards.toBitMask(Suit.CLUBS)];
		int di = W2[cards.toBitMask(Suit.DIAMONDS)];

		// Both branches place weights in descending order; ties keep the order the comparisons
		// give.
		if (Koz) {
			W[3] = W3[cards.toBitMask(Suit.HEARTS)];

			if (sp > cl) {
				if (di > sp) {
					W[0] = di;
					W[1] = sp;
					W[2] = cl;
				} else if (di > cl) {
					W[0] = sp;
					W[1] = di;
					W[2] = cl;
				} else {
					W[0] = sp;
					W[1] = cl;
					W[2] = di;
				}
			} else // sp<=cl
			{
				if (di > cl) {
					W[0] = di;
					W[1] = cl;
					W[2] = sp;
				} else if (di > sp) {
					W[0] = cl;
					W[1] = di;
					W[2] = sp;
				} else {
					W[0] = cl;
					W[1] = sp;
					W[2] = di;
				}
			}
		} else {
			int he = W3[cards.toBitMask(Suit.HEARTS)];

			if (sp > cl) {
				if (di > he) {
					if (sp > di) {
						if (cl > di) {
							W[0] = sp;
							W[1] = cl;
							W[2] = di;
							W[3] = he;
						} else if (cl > he) {
							W[0] = sp;
							W[1] = di;
							W[2] = cl;
							W[3] = he;
						} else {
							W[0] = sp;
							W[1] = di;
							W[2] = he;
							W[3] = cl;
						}
					} else // <=di
					{
						if (he > sp) {
							W[0] = di;
							W[1] = he;
							W[2] = sp;
							W[3] = cl;
						} else if (he > cl) {
							W[0] = di;
							W[1] = sp;
							W[2] = he;
							W[3] = cl;
						} else {
							W[0] = di;
							W[1] = sp;
							W[2] = cl;
							W[3] = he;
						}
					}
				} else // <=he
				{
					if (sp > he) {
						if (cl > he) {
							W[0] = sp;
							W[1] = cl;
							W[2] = he;
							W[3] = di;
						} else if (cl > di) {
							W[0] = sp;
							W[1] = he;
							W[2] = cl;
							W[3] = di;
						} else {
							W[0] = sp;
							W[1] = he;
							W[2] = di;
							W[3] = cl;
						}
					} else // <=he
					{
						if (di > sp) {
							W[0] = he;
							W[1] = di;
							W[2] = sp;
							W[3] = cl;
						} else if (di > cl) {
							W[0] = he;
							W[1] = sp;
							W[2] = di;
							W[3] = cl;
						} else {
							W[0] = he;
							W[1] = sp;
							W[2] = cl;
							W[3] = di;
						}
					}
				}
			} else // sp<=cl
			{
				if (di > he) {
					if (cl > di) {
						if (sp > di) {
							W[0] = cl;
							W[1] = sp;
							W[2] = di;
							W[3] = he;
						} else if (sp > he) {
							W[0] = cl;
							W[1] = di;
							W[2] = sp;
							W[3] = he;
						} else {
							W[0] = cl;
							W[1] = di;
							W[2] = he;
							W[3] = sp;
						}
					} else // <=di
					{
						if (he > cl) {
							W[0] = di;
							W[1] = he;
							W[2] = cl;
							W[3] = sp;
						} else if (he > sp) {
							W[0] = di;
							W[1] = cl;
							W[2] = he;
							W[3] = sp;
						} else {
							W[0] = di;
							W[1] = cl;
							W[2] = sp;
							W[3] = he;
						}
					}
				} else // <=he
				{
					if (cl > he) {
						if (sp > he) {
							W[0] = cl;
							W[1] = sp;
							W[2] = he;
							W[3] = di;
						} else if (sp > di) {
							W[0] = cl;
							W[1] = he;
							W[2] = sp;
							W[3] = di;
						} else {
							W[0] = cl;
							W[1] = he;
							W[2] = di;
							W[3] = sp;
						}
					} else //<=he
					{
						if (di > cl) {
							W[0] = he;
							W[1] = di;
							W[2] = cl;
							W[3] = sp;
						} else if (di > sp) {
							W[0] = he;
							W[1] = cl;
							W[2] = di;
							W[3] = sp;
						} else {
							W[0] = he;
							W[1] = cl;
							W[2] = sp;
							W[3] = di;
						}
					}
				}
			}
		}
		// W[0] fills bits 0..15, up to W[3] in bits 48..63, each weight cut to 16 bits.
		long Migrant0 = W[0] & 0xFFFFL;
		long Migrant1 = (W[1] & 0xFFFFL) << 16;
		long Migrant2 = (W[2] & 0xFFFFL) << 32;
		long Migrant3 = (W[3] & 0xFFFFL) << 48;
		long Migrant = Migrant0 | Migrant1 | Migrant2 | Migrant3;

		// Example: key 12345 gives 12345 % 100003 = 12345, times 107 is 1320915, and % 100003 is
		// 20876.
		x = (int) (Math.abs(Migrant) % MaxHash * Mult % MaxHash);

		Elem hx = Hash[x];
		while (hx != null) {
			if (hx.Key == Migrant) {
				return hx;
			} 
			hx = hx.Next;
		}
		// A key not found in its chain is inserted at the head of that chain.
		Hash[x] = new Elem(Migrant, Hash[x]);
		hx = Hash[x];

		// New entries start with every Answer byte at 127; found entries are returned as stored.
		for (int i = 0; i < hx.Answer.length; i++) {
			hx.Answer[i] = 127;
		}
		return hx;
	}
}
