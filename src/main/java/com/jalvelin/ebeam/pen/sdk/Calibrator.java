/*
 * Holds four raw corner points and maps raw pen coordinates through a perspective transform that
 * is rebuilt from them on every call. transformPoints replaces the corners, and transformPoint
 * maps single positions.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.content.Context;
import android.graphics.PointF;

/**
 * Maps raw pen positions into the calibrated area: rectPoints are the raw corners (top-left,
 * top-right, bottom-right, bottom-left) and a point maps to 0..1 within them.
 */
final class Calibrator {
    boolean northAmericanLocale;
    PointF[] rectPoints = new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)};
    private final Context context;

    Calibrator(Context context) {
        this.context = context;
    }

    private PerspectiveTransform toUnit() {
        return PerspectiveTransform.quadToSquare(rectPoints[0].x, rectPoints[0].y, rectPoints[1].x, rectPoints[1].y,
                rectPoints[2].x, rectPoints[2].y, rectPoints[3].x, rectPoints[3].y);
    }

    /** Takes the first four raw points as the new corners; ptsOut gets them mapped (the unit corners). */
    void transformPoints(PointF[] ptsIn, int numPoints, PointF[] ptsOut) {
        // With fewer than four points only those corners change and the others keep their old
        // values; points after the fourth are mapped but never become corners.
        for (int i = 0; i < 4 && i < numPoints; i++) {
            rectPoints[i] = new PointF(ptsIn[i].x, ptsIn[i].y);
        }
        // Built after the corners are replaced, so the new corners map to the unit corners, for
        // example a raw top-right corner to (1, 0).
        PerspectiveTransform t = toUnit();
        for (int i = 0; i < numPoints && i < ptsOut.length; i++) {
            ptsOut[i] = t.transform(ptsIn[i], new PointF());
        }
    }

    PointF transformPoint(float x, float y, int hwPosition) {
        // The transform is rebuilt from rectPoints on every call, so a new calibration applies to
        // the very next point.
        return toUnit().transform(new PointF(x, y), new PointF());
    }

    PointF transformPoint(float x, float y, int hwPosition, boolean hoveringOrContact) {
        // hoveringOrContact does not change the mapping.
        return transformPoint(x, y, hwPosition);
    }
}
