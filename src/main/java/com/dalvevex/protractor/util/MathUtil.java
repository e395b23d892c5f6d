package com.dalvevex.protractor.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtil {

    public static double distance(float x1, float y1, float x2, float y2) {
        return distance(x2 - x1, y2 - y1);
    }

    /**
     * Length of the vector (a, b): sqrt(a² + b²).
     */
    public static double distance(float a, float b) {
        return Math.sqrt(a * a + b * b);
    }

    /**
     * Distance between pointers 0 and 1; the event must hold two pointers.
     */
    public static float spacing(MotionEvent event) {
        return (float) distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Sets point to the midpoint of pointers 0 and 1.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle in degrees of (x, y) about the centre (cx, cy), from the positive x-axis and growing
     * clockwise on screen (y grows downward), in -180..180, the sense of Canvas.rotate.
     */
    public static float rotation(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * Canvas rotation in degrees that turns the lower half-disc (drawArc 0..180) toward the low
     * side of the tilt. y is the tilt toward the top edge (positive: the top is low, drawn up),
     * z the tilt toward the left edge (positive: the left is low), as the callers pass pitch and
     * the negated roll. For example, y > 0 gives 180, z > 0 gives 90 and y < 0 gives 0. Level
     * (0, 0) gives 0.
     */
    public static float rotate(float y, float z) {
        if (y == 0 && z == 0) {
            return 0;
        }
        return (float) Math.toDegrees(Math.atan2(z, -y));
    }
}
