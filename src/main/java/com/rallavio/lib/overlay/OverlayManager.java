/*
 * Holds calibration state and builds a CalMapper from saved corner points to an inset target
 * rectangle when saved data exists. The constructor creates an empty CalData and calls
 * createMapper2, which reads saved data through readCalDataFromPref2. As written, that read
 * returns null, so calDataValid stays false and mapper stays unset.
 */
package com.rallavio.lib.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rallavio.lib.log.Logger;

public class OverlayManager {

    private SavedCalData savedCalData;
    private CalMapper mapper;
    private Context context;
    private int sourceWidth = 0;
    private int width = 0;
    private int height = 0;
    protected boolean calDataValid = false;

    private CalData calData;
    OverlayCalView.CAL_STEP calStep = OverlayCalView.CAL_STEP.NONE;
    private Listener listener = null;

    public OverlayManager(Context context) {
        this.context = context;
        calData = new CalData();
        // The returned mapper is discarded here; createMapper2 stores it in the mapper field
        // itself.
        createMapper2();
    }

    private CalMapper createMapper2() {
        CalMapper retCalMapper = null;
        Logger.debug("OverlayCalManager", "Overlay::createMapper() entered");

        savedCalData = readCalDataFromPref2();
        if (savedCalData == null) {
            calDataValid = false;

        } else {

            width = savedCalData.screenWidth;
            height = savedCalData.screenHeight;

            // Source corners are passed in the order bottom-right, bottom-left, top-left,
            // top-right.
            Quadrilateral src = new Quadrilateral(savedCalData.bottomRight,
                    savedCalData.bottomLeft, savedCalData.topLeft, savedCalData.topRight,
                    0.0f);

            // The target is the saved screen inset by 10% on each side; a 1000x800 screen gives
            // RectF(100, 80, 900, 720).
            RectF inset = new RectF(width * 0.1f, height * 0.1f, width - width * 0.1f, height - height * 0.1f);
            Quadrilateral target = new Quadrilateral(inset);
            mapper = new CalMapper(src, target);
            retCalMapper = mapper;
        }

        return retCalMapper;
    }

    public SavedCalData readCalDataFromPref2() {
        Logger.info("OverlayCalManager", "Overlay: readCalDataFromPref()");
        SavedCalData data = null;

        Logger.info("OverlayCalManager", "Overlay: .... no caldata!!!");
        // Clears calDataValid as a side effect, so every call marks calibration invalid.
        calDataValid = false;
        data = null;

        return data;
    }

    public interface Listener {
    }

    public class CalData {
        private PointF topLeft;
        private PointF bottomLeft;
        private PointF topRight;
        private PointF bottomRight;
        private short sampleWidth = 0;
        private short sampleHeight = 0;
        private short screenWidth = 0;
        private short screenHeight = 0;
        private int pixelWidth = 0;
        private int pixelHeight = 0;

        public CalData() {
            resetPoints();
        }

        /**
         * Gives each corner a fresh PointF at (0, 0), dropping any earlier references.
         */
        public void resetPoints() {
            topLeft = new PointF();
            bottomLeft = new PointF();
            topRight = new PointF();
            bottomRight = new PointF();
        }
    }
}
