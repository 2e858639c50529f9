/*
 * Checks how MySignalStrength turns a SignalStrength into a level from 0 to 4. On GSM it uses LTE
 * values parsed from the report text first, taking the lower of the RSRP and RSSNR levels. It then
 * falls back to LTE strength, and last to GSM asu. On CDMA it takes the lower of the CDMA and EVDO
 * levels that are known.
 */
package com.pritatia.game.util;

import static org.junit.Assert.assertEquals;

import android.telephony.SignalStrength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySignalStrengthTest {
	/**
	 * Marks an LTE value as not reported, so the level comes from the next source.
	 */
	private static final int UNKNOWN = Integer.MAX_VALUE;

	/** A radio report in the layout MySignalStrength reads: LTE strength, RSRP and RSSNR at words 8, 9 and 11. */
	private static int level(final boolean gsm, final int asu, int lteSs, int rsrp, int rssnr, final int cdmaDbm,
			final int cdmaEcio, final int evdoDbm, final int evdoSnr) {
		final String report = "SignalStrength: 0 0 0 0 0 0 0 " + lteSs + " " + rsrp + " 0 " + rssnr + ",0";
		// An anonymous subclass returning fixed values; MySignalStrength reads the LTE fields from
		// toString.
		return new MySignalStrength(new SignalStrength() {
			@Override public String toString() { return report; }
			@Override public boolean isGsm() { return gsm; }
			@Override public int getGsmSignalStrength() { return asu; }
			@Override public int getCdmaDbm() { return cdmaDbm; }
			@Override public int getCdmaEcio() { return cdmaEcio; }
			@Override public int getEvdoDbm() { return evdoDbm; }
			@Override public int getEvdoSnr() { return evdoSnr; }
		}).getLevel();
	}

	private static int lte(int lteSs, int rsrp, int rssnr, int asu) {
		return level(true, asu, lteSs, rsrp, rssnr, 0, 0, 0, 0);
	}

	@Test
	public void lteTakesTheLowerOfRsrpAndRssnr() {
		// RSRP -90 with RSSNR 60 gives 3, and -100 with a strong RSSNR of 200 still gives 2, since
		// the lower level wins.
		assertEquals(3, lte(99, -90, 60, 99));
		assertEquals(2, lte(99, -100, 200, 99));
		assertEquals(4, lte(99, -80, 150, 99));
		assertEquals(1, lte(99, -110, 0, 99));
	}

	@Test
	public void lteFallsBackToItsSignalStrengthThenToGsm() {
		assertEquals(3, lte(10, UNKNOWN, UNKNOWN, 99));
		assertEquals(1, lte(0, UNKNOWN, UNKNOWN, 99));
		// Pairs of asu and level: 99 and 2 give 0, then 3, 5, 8 and 12 step up from 1 to 4, and 31
		// stays at 4.
		int[][] asuLevels = { { 99, 0 }, { 2, 0 }, { 3, 1 }, { 5, 2 }, { 8, 3 }, { 12, 4 }, { 31, 4 } };
		for (int[] c : asuLevels) {
			assertEquals("asu " + c[0], c[1], lte(99, UNKNOWN, UNKNOWN, c[0]));
		}
		// RSRP -120 and RSSNR -50 do not settle the level, so the GSM asu of 8 decides it as 3.
		assertEquals(3, lte(99, -120, -50, 8));
	}

	@Test
	public void cdmaTakesTheLowerKnownOfCdmaAndEvdo() {
		// Arguments are CDMA dBm and Ec/Io, then EVDO dBm and SNR; each row's level is the lower
		// of the ones that count.
		assertEquals(3, level(false, 0, 0, 0, 0, -80, -100, -200, 0));
		assertEquals(2, level(false, 0, 0, 0, 0, -80, -120, -60, 8));
		assertEquals(1, level(false, 0, 0, 0, 0, -200, -100, -100, 8));
		assertEquals(4, level(false, 0, 0, 0, 0, -70, -80, -60, 7));
	}
}
