/*
 * Checks the XYZRule constructor's bounds. Two rules that touch the page edges are accepted, and
 * seven rejected rectangles each break a bound by one unit, such as 843, -1, a side of 24 or 351,
 * or swapped y values.
 */
package cn.veltanix.sign.android.api.sign;

import static org.junit.Assert.fail;

import org.junit.Test;

public class SignRuleTest {

	@Test
	public void xyzRuleStaysOnPageWithSidesFrom25To350() {
		new SignRule.XYZRule(0, 350, 350, 0, 1);
		new SignRule.XYZRule(492, 842, 842, 817, 2);
		float[][] bad = {{-1, 100, 100, 50}, {100, 843, 200, 800}, {100, 500, 124, 400},
				{100, 500, 451, 400}, {100, 500, 300, 476}, {100, 500, 300, 149}, {100, 400, 300, 500}};
		for (float[] r : bad) {
			try {
				new SignRule.XYZRule(r[0], r[1], r[2], r[3], 1);
				// fail throws AssertionError, which the catch does not take, so an accepted
				// rectangle ends the test.
				fail("accepted " + r[0] + "," + r[1] + "," + r[2] + "," + r[3]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
