/*
 * Checks the radial-distance and Douglas-Peucker simplifiers of Simplify on flat x, y coordinate
 * arrays wrapped in DoubleBuilder. Each test compares the surviving coordinates with a hand-worked
 * expected array.
 */
package com.gartalix.spatial.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;

class SimplifyTest {

  // A low zig-zag along y = 0 with one spike at (2.5, 3).
  static final double[] LINE = {0, 0, 0.5, 0.2, 1, 0, 1.5, 0.2, 2, 0, 2.5, 3, 3, 0};

  /**
   * Keeps only the first size() values of the array from toArray, so the comparison covers just
   * the stored coordinates.
   */
  static double[] values(DoubleBuilder b) {
    return Arrays.copyOf(b.toArray(), b.size());
  }

  @Test
  void radialDistanceKeepsPointsFarFromTheLastKeptOrTheNext() {
    DoubleBuilder out = Simplify.simplifyRadialDist(BuilderCreator.createDouble(LINE), 1);
    // With tolerance 1, the small zig-zag points near the start are dropped, while the spike and
    // its neighbours survive.
    assertArrayEquals(new double[] {0, 0, 1.5, 0.2, 2, 0, 2.5, 3, 3, 0}, values(out));
  }

  @Test
  void radialDistanceKeepsTheLastPointUnlessItIsTheLastKept() {
    double[] line = {0, 0, 0.5, 0};
    // A two-point line keeps both points even though they are only 0.5 apart.
    assertArrayEquals(line, values(Simplify.simplifyRadialDist(BuilderCreator.createDouble(line), 1)));
    double[] ring = {0, 0, 5, 0, 5, 5, 0, 5, 0, 0.5, 0, 0};
    // In the closed ring, (0, 0.5) lies within tolerance of the last point, yet every point
    // survives.
    assertArrayEquals(ring, values(Simplify.simplifyRadialDist(BuilderCreator.createDouble(ring), 1)));
  }

  @Test
  void douglasPeuckerKeepsPointsBeyondTheTolerance() {
    DoubleBuilder out = Simplify.simplifyDouglasPeucker(BuilderCreator.createDouble(LINE), 1);
    // The 0.2 wiggles stay under the tolerance of 1 and disappear, leaving the start, the spike at
    // (2.5, 3) and the points either side of it.
    assertArrayEquals(new double[] {0, 0, 2, 0, 2.5, 3, 3, 0}, values(out));
  }
}
