/*
 * Holds four lookup tables: a three-level byte list and three 256×256 tables of values 0–255. They
 * are loaded from named streams through a loader or written to named streams through an exporter.
 * One shared instance is kept through setInstance and getInstance.
 */
package com.fendezo.core.optional;

import com.fendezo.core.cards.Suit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LookLibrary {

	/**
	 * Stays null until setInstance is called.
	 */
	private static LookLibrary sLookLibrary;

	private static final String CARD_LIST = "card_list";
	private static final String NO_SEQ = "no_seq";
	private static final String NO_SEQ_AND_REN = "no_seq_and_ren";
	private static final String TRT_TAB = "trt_tab";

	public final byte[][][] cardList;
	public final short[][] NoSeq;
	public final short[][] NoSeqAndRen;
	public final short[][] TrtTab;

	/**
	 * Builds zero-filled tables and one empty byte array per suit and index, with no loading.
	 */
	public LookLibrary() {
		cardList = new byte[Suit.SUITS.length][256][0];
		NoSeq = new short[256][256];
		NoSeqAndRen = new short[256][256];
		TrtTab = new short[256][256];
	}

	public LookLibrary(LookLibraryLoader loader) {
		cardList = loadCardList(loader.getInputStream(CARD_LIST));
		NoSeq = loadShortArray(loader.getInputStream(NO_SEQ));
		NoSeqAndRen = loadShortArray(loader.getInputStream(NO_SEQ_AND_REN));
		TrtTab = loadShortArray(loader.getInputStream(TRT_TAB));
	}

	public boolean isValid() {
		// A failed load of any table leaves it null, which makes the library invalid.
		return cardList != null && NoSeq != null && NoSeqAndRen != null && TrtTab != null;
	}

	public void save(LookLibraryExporter exporter) {
		saveCardList(exporter.getOutputStream(CARD_LIST), cardList);
		saveShortArray(exporter.getOutputStream(NO_SEQ), NoSeq);
		saveShortArray(exporter.getOutputStream(NO_SEQ_AND_REN), NoSeqAndRen);
		saveShortArray(exporter.getOutputStream(TRT_TAB), TrtTab);
	}

	public static LookLibrary getInstance() {
		return sLookLibrary;
	}

	public static void setInstance(LookLibrary instance) {
		LookLibrary.sLookLibrary = instance;
	}

	private static final byte[][][] loadCardList(InputStream inputStream) {
		byte[][][] result = null;
		try {
			BufferedInputStream buffered = new BufferedInputStream(inputStream);
			try {
				// The format is a byte with the outer count, then for each entry a byte with the
				// inner count, then for each inner array a length byte and that many bytes.
				int len1 = buffered.read();
				result = new byte[len1][][];
				for (int i = 0; i < len1; i++) {
					int len2 = buffered.read();
					// An inner count of 256 is stored as byte 0, since a written 256 keeps only
					// its low byte.
					len2 = len2 == 0 ? 256 : len2;
					byte[][] subArray2 = result[i] = new byte[len2][];
					for (int j = 0; j < len2; j++) {
						int len3 = buffered.read();
						byte[] subArray3 = subArray2[j] = new byte[len3];
						if (len3 > 0)
							buffered.read(subArray3);
					}
				}
			} finally {
				try {
					buffered.close();
				} catch (IOException e) {
					// Errors on closing are ignored
				}
			}
		} catch (IOException e) {
			// On an IOException the result is null.
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static final short[][] loadShortArray(InputStream inputStream) {
		// Reads 256 rows of 256 bytes, each widened to an unsigned 0–255 value.
		short[][] result = new short[256][256];
		byte[] buf = new byte[256];
		try {
			BufferedInputStream buffered = new BufferedInputStream(inputStream);
			try {
				for (int i = 0; i < 256; i++) {
					buffered.read(buf);
					short[] array = result[i];
					for (int j = 0; j < 256; j++)
						array[j] = (short) (buf[j] & 0xFF);
				}
			} finally {
				try {
					buffered.close();
				} catch (IOException e) {
					// Errors on closing are ignored
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static void saveCardList(OutputStream outputStream, byte[][][] array) {
		try {
			BufferedOutputStream buffered = new BufferedOutputStream(outputStream);
			try {
				// Each length is written as a single byte, so outer counts and array lengths above
				// 255 do not load back correctly, apart from an inner count of exactly 256.
				buffered.write(array.length);
				for (byte[][] subArray2 : array) {
					buffered.write(subArray2.length);
					for (byte[] subArray3 : subArray2) {
						buffered.write(subArray3.length);
						for (byte element4 : subArray3)
							buffered.write(element4);
					}
				}
				buffered.flush();
			} finally {
				try {
					buffered.close();
				} catch (IOException e) {
					// Errors on closing are ignored
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void saveShortArray(OutputStream outputStream, short[][] array) {
		try {
			BufferedOutputStream buffered = new BufferedOutputStream(outputStream);
			try {
				// Only the low 8 bits of each short are written, so values must stay within 0–255
				// to load back the same.
				for (short[] subArray : array) {
					for (short element2 : subArray)
						buffered.write(element2);
				}
				buffered.flush();
			} finally {
				try {
					buffered.close();
				} catch (IOException e) {
					// Errors on closing are ignored
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
