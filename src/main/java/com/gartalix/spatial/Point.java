/*
 * Mutable 2D coordinate pair with public x and y fields.
 */
package com.gartalix.spatial;

/**
 * 二维点
 */
public class Point {

    public double x;

    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
