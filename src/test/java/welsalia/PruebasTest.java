/*
 * Checks pruebas' static conversions: a double's round trip through bytes, scaling between 12-bit
 * counts and the -10..10 range, and limitValues' clamping for each output type.
 */
package welsalia;

import static org.junit.Assert.*;

import org.junit.Test;

public class PruebasTest {

    /** The conversions main prints. */
    @Test(timeout = 5000)
    public void mainConversions() {
        assertEquals(8.1022, pruebas.toDouble(pruebas.toByteArray(8.1022)), 0);
        // Count 3000 of 0..4095 maps to 3000 / 4095 × 20 - 10 ≈ 4.652 on -10..10.
        assertEquals(4.652, pruebas.toDouble(3000, 4095, 0, 10, -10), 0.0005);
        // 0 V is midway in the range: 10 / 20 × 4095 = 2047.5, expected as 2047.
        assertEquals(2047, pruebas.toInteger(0, 4095, 0, 10, -10));
        assertEquals(100, pruebas.limitValues('P', 200), 0);
    }

    /** Each output type clamps to its own range; other codes pass the value through. */
    @Test(timeout = 5000)
    public void limitValuesRanges() {
        assertEquals(-10, pruebas.limitValues('A', -30), 0);
        assertEquals(-100, pruebas.limitValues('P', -200), 0);
        assertEquals(0, pruebas.limitValues('a', -3), 0);
        assertEquals(10, pruebas.limitValues('a', 12), 0);
        assertEquals(0, pruebas.limitValues('p', -3), 0);
        assertEquals(100, pruebas.limitValues('p', 101), 0);
        assertEquals(-500, pruebas.limitValues('x', -500), 0);
    }
}
