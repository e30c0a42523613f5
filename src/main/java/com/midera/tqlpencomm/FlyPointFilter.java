/*
 * Filters a stream of pen dots by dropping isolated outliers ("fly points") that jump far from
 * their neighbours, and returns the dots that may be passed on, always as fresh copies.
 * correctPoint is the entry point: each dot gets absolute coordinates and is appended to the
 * newest stroke in cacheStrokes and to the pendingPoints lookahead. Once three dots are pending,
 * classifyFlyPoint picks at most one of them to remove. Its distance thresholds scale with
 * maxLimitDist, which is recomputed at each pen-down from the mean segment length of the cached
 * strokes. A pen-up flushes the lookahead, and a pen-down that arrives while the previous stroke
 * is still open first closes it with a synthetic pen-up.
 */
package com.midera.tqlpencomm;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlyPointFilter {
    private static final Dot.DotType penDownType = Dot.DotType.PEN_DOWN;

    private static final Dot.DotType penMoveType = Dot.DotType.PEN_MOVE;

    private static final Dot.DotType penUpType = Dot.DotType.PEN_UP;

    private String logTag = "ocr";

    private double averageStrokeLength = 5.0D;

    /**
     * Base "far" distance, ten times averageStrokeLength, so 50 at start; classifyFlyPoint derives
     * its other thresholds from it.
     */
    private double maxLimitDist = this.averageStrokeLength * 10.0;

    /**
     * Lookahead of dots not yet emitted, holding at most three; when a third arrives and no
     * outlier is found, the oldest is emitted.
     */
    private List<Dot> pendingPoints = new ArrayList<Dot>();

    /**
     * Recent strokes, newest last, one list per pen-down; rejected dots are also removed here so
     * the average segment length is not skewed by them.
     */
    private List<List<Dot>> cacheStrokes = new ArrayList<List<Dot>>();

    private int flushCount = 0;

    private int inputPointCount = 0;

    private int outputPointCount = 0;

    /**
     * Builds a new Dot through the constructor; ab_x and ab_y are not constructor arguments, so a
     * caller that needs them must set them afterwards.
     */
    private static Dot copyDot(Dot dot) {
        return new Dot(dot.Counter, dot.SectionID, dot.OwnerID, dot.BookID, dot.PageID, dot.timelong, dot.x, dot.y, dot.fx, dot.fy, dot.force, dot.angle, dot.type);
    }

    /**
     * Mutates the caller's dot in place and returns the same object.
     */
    private Dot prepareDot(Dot dot) {
        this.inputPointCount++;
        dot.ab_x = Dot.toAbsolute(dot.x, dot.fx);
        dot.ab_y = Dot.toAbsolute(dot.y, dot.fy);
        return dot;
    }

    /**
     * Deep-copies the list so the returned dots share no objects with the internal buffers; on
     * every 100th call the running totals are logged.
     */
    private List<Dot> copyDots(List<Dot> dots) {
        ArrayList<Dot> arrayList = new ArrayList<Dot>();
        Iterator<Dot> iterator = dots.iterator();
        while (iterator.hasNext())
            arrayList.add(copyDot(iterator.next()));
        this.outputPointCount += dots.size();
        this.flushCount++;
        if (this.flushCount % 100 == 0)
            Log.i("ocr", "detect_fly_point, in_points:" + this.inputPointCount + ", out_points:" + this.outputPointCount);
        return arrayList;
    }

    /**
     * Euclidean distance on absolute coordinates, e.g. (0,0) to (30,40) gives 50, which equals the
     * default maxLimitDist and so is not "greater than" it.
     */
    private static double distance(Dot a, Dot b) {
        double d1 = (a.ab_x - b.ab_x);
        double d2 = (a.ab_y - b.ab_y);
        return Math.sqrt((d1 * d1 + d2 * d2));
    }

    /**
     * Direction from b to a in radians, in the range (-π, π] as returned by atan2.
     */
    private static double angle(Dot a, Dot b) {
        return Math.atan2((a.ab_y - b.ab_y), (a.ab_x - b.ab_x));
    }

    private static boolean differsBeyond(double a, double b, double limit) {
        return (Math.abs(a - b) > limit);
    }

    /**
     * Mean length of consecutive-dot segments across all strokes; single-dot strokes add nothing,
     * and with no segments the result is 0, which the caller raises to 5.
     */
    private static double averageSegmentLength(List<List<Dot>> strokes) {
        double average = 0.0D;
        double total = 0.0D;
        int segmentCount = 0;
        for (int strokeIndex = 0; strokeIndex < strokes.size(); strokeIndex++) {
            List<Dot> list = strokes.get(strokeIndex);
            for (int pointIndex = 1; pointIndex < list.size(); pointIndex++) {
                total += distance(list.get(pointIndex - 1), list.get(pointIndex));
                segmentCount++;
            }
        }
        if (segmentCount > 0)
            average = total / segmentCount;
        return average;
    }

    // Returns the index (0..2) of the fly point among the three points, or -1 if none was found.
    private int classifyFlyPoint(Dot first, Dot second, Dot third) {
        // Pairwise distances and directions of the three dots; the angle test compares the
        // direction of the first leg with that of the second.
        double dist01 = distance(first, second);
        double dist02 = distance(first, third);
        double dist12 = distance(second, third);
        double angle01 = normalizeAngle(angle(first, second));
        double angle02 = normalizeAngle(angle(first, third));
        double angle12 = normalizeAngle(angle(second, third));
        Log.i("Te", "detect_fly_point [value] dist_01:" + dist01 + ", dist_02:" + dist02 + ", dist_12:" + dist12);
        Log.i("Te", "detect_fly_point [value] angle_01:" + angle01 + ", angle_02:" + angle02 + ", angle_12:" + angle12);
        // With the default maxLimitDist of 50 these are 25, 200 and 400.
        double nearDist = this.maxLimitDist / 2.0D;
        double longDist = this.maxLimitDist * 4.0D;
        double veryLongDist = 2.0D * longDist;
        Log.i("TEST", "detect_fly_point [value] max_limit_dist:" + this.maxLimitDist + ", near_dist:" + nearDist + ", longlong_dist:" + longDist + ", very_longlong_dist:" + veryLongDist);
        // Index 0 when a pen-down dot is far from both others while those two sit close together
        // and the path turns sharply; the looser distance limits require the larger jump of
        // longDist.
        if (first.type == penDownType && differsBeyond(angle01, angle12, 0.6981317007977318D) && ((dist01 > this.maxLimitDist && dist12 < nearDist && dist02 > this.maxLimitDist) || (dist01 > longDist && dist12 < this.maxLimitDist && dist02 > longDist))) {
            Log.i("TEST3", "1111111111");
            Log.i("TEST2", "detect_fly_point [0], (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
            return 0;
        }
        // Only logs; without a return, evaluation falls through to the later rules.
        if ((first.type == penDownType && dist01 < 4.0D && dist12 > 4.0D && dist02 > 10.0D) || (first.type == penDownType && dist12 > this.maxLimitDist && dist02 > this.maxLimitDist)) {
            Log.i("TEST3", "22222222222");
            Log.i("TEST2", "detect_fly_point [0]111111, (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist01 + "),(" + dist12 + "),(" + dist02 + ")" + third.Counter);
        }
        // Index 1 when the middle dot is far from both neighbours that lie close together; the
        // type and angle checks bind only to the first alternative, the other two are pure
        // distance tests.
        if ((second.type == penMoveType && differsBeyond(angle01, angle12, 0.6981317007977318D) && dist01 > this.maxLimitDist && dist12 > this.maxLimitDist && dist02 < nearDist) || (dist01 > longDist && dist12 > longDist && dist02 < this.maxLimitDist) || (dist01 > veryLongDist && dist02 > veryLongDist && dist12 < nearDist)) {
            Log.i("TEST3", "3333333333");
            Log.i("TEST2", "detect_fly_point [1], (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
            return 1;
        }
        // Only logs and falls through.
        if ((third.type == penMoveType && dist02 > this.maxLimitDist && this.cacheStrokes.size() >= 3)) {
            Log.i("TEST3", "5555555555");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
        }
        // Index 2 when a pen-down start is followed by a move dot that lands more than
        // maxLimitDist away; earlier rules win, so a triple matching both the first rule and this
        // one yields 0.
        if (first.type == penDownType && third.type == penMoveType && dist02 > this.maxLimitDist) {
            Log.i("TEST3", "6666666666");
            Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
            return 2;
        }
        // Only logs and falls through.
        if ((third.type == penUpType && dist01 < 4.0D && dist12 > 4.0D && dist02 > 10.0D)) {
            Log.i("TEST3", "77777777777");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + first.ab_x + "," + first.ab_y + "),(" + second.ab_x + "," + second.ab_y + "),(" + third.ab_x + "," + third.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist01 + "),(" + dist12 + "),(" + dist02 + ")" + third.Counter);
        }
        // Same shape as the first rule but for a move dot at the head of the triple.
        if ((first.type == penMoveType && differsBeyond(angle01, angle12, 0.6981317007977318D) && dist01 > this.maxLimitDist && dist12 < nearDist && dist02 > this.maxLimitDist)) {
            Log.i("TEST3", "88888888888");
            Log.i("TEST2", "find three points all over is pen_move------(dist_01 = " + dist01 + ") > 50, (dist_12 = " + dist12 + ") >25, (dist_02 = " + dist02 + ") > 50");
            return 0;
        }
        return -1;
    }

    /**
     * Returns the dots that are ready for output after this input, which may be none, one, or a
     * whole flushed buffer.
     */
    public List<Dot> correctPoint(Dot paramDot) {
        paramDot = prepareDot(paramDot);
        Log.i("ocr", "correct_point,max_limit_dist:" + this.maxLimitDist + ", ab_x:" + paramDot.ab_x + ", ab_y:" + paramDot.ab_y);
        ArrayList<Dot> result = new ArrayList<Dot>();
        if (paramDot.type == penDownType) {
            List<Dot> list1;
            if (this.pendingPoints.size() > 0) {
                Dot dot = this.pendingPoints.get(this.pendingPoints.size() - 1);
                // The previous stroke never received a pen-up, so one is synthesised from its last
                // dot and the buffer is flushed before the new stroke starts.
                if (dot.type != Dot.DotType.PEN_UP) {
                    Log.i("TEST", "add pen_up-------------");
                    Dot dot1 = copyDot(dot);
                    // copyDot does not carry the absolute coordinates, so they are restored by
                    // hand.
                    dot1.ab_x = dot.ab_x;
                    dot1.ab_y = dot.ab_y;
                    dot1.type = Dot.DotType.PEN_UP;
                    Log.i("TEST", "增加一个PenUP，并且flush111---Counter = " + dot1.Counter + "----force = " + dot1.force);
                    this.pendingPoints.add(dot1);
                    // Keeps the cached stroke in step with what is emitted.
                    this.cacheStrokes.get(this.cacheStrokes.size() - 1).add(dot1);
                    list1 = copyDots(this.pendingPoints);
                    this.pendingPoints.clear();
                    List<Dot> list = new ArrayList<Dot>();
                    list.add(paramDot);
                    this.cacheStrokes.add(list);
                    Log.i("TEST", "增加一个PenUP，并且flush222------Counter = " + paramDot.Counter + "---force = " + paramDot.force);
                    this.pendingPoints.add(paramDot);
                    return copyDots(list1);
                }
            }
            // Recomputes the threshold from the cached strokes and drops the oldest one, e.g. a
            // mean segment of 3 gives max(5,3)=5 and a maxLimitDist of 50.
            if (this.cacheStrokes.size() >= 3) {
                Log.i("TEST", "密集点阵-------------");
                this.averageStrokeLength = Math.max(5.0D, averageSegmentLength(this.cacheStrokes));
                this.maxLimitDist = this.averageStrokeLength * 10.0D;
                this.cacheStrokes.remove(0);
            }
            list1 = new ArrayList<Dot>();
            list1.add(paramDot);
            this.cacheStrokes.add(list1);
        } else if (this.cacheStrokes.isEmpty()) {
            Log.i("TEST", "cache_strokes.isEmpty()-------------");
            List<Dot> list2 = new ArrayList<Dot>();
            list2.add(paramDot);
            this.cacheStrokes.add(list2);
        } else {
            Log.i("TEST", "cache_strokes.!!!isEmpty()-------------");
            this.cacheStrokes.get(this.cacheStrokes.size() - 1).add(paramDot);
        }
        Log.i("TEST", "normal add point---Counter = " + paramDot.Counter + "----force = " + paramDot.force);
        this.pendingPoints.add(paramDot);
        // A pen-up with nothing before it in the buffer is discarded, from the stroke as well.
        if (this.pendingPoints.size() == 1) {
            Dot dot = this.pendingPoints.get(0);
            if (dot.type == penUpType) {
                Log.i("TEST", "detect_fly_point [rm 1], (head_point.Conuter = " + dot.Counter + "----" + dot.ab_x + "," + dot.ab_y + ")");
                this.pendingPoints.clear();
                if (!this.cacheStrokes.isEmpty()) {
                    List<Dot> list2 = this.cacheStrokes.get(this.cacheStrokes.size() - 1);
                    list2.remove(list2.size() - 1);
                }
                return copyDots(result);
            }
        }
        // A two-dot stroke whose up lands more than maxLimitDist from its down is treated as noise
        // and dropped whole.
        if (this.pendingPoints.size() == 2) {
            Dot dot = this.pendingPoints.get(0);
            Dot dot2 = this.pendingPoints.get(1);
            if (dot.type == penDownType && dot2.type == penUpType && distance(dot, dot2) > this.maxLimitDist) {
                this.pendingPoints.clear();
                this.cacheStrokes.remove(this.cacheStrokes.size() - 1);
                Log.i("TEST", "detect_fly_point [rm 2], (head_point.Conuter = " + dot.Counter + "----" + dot.ab_x + "," + dot.ab_y + "),(" + dot2.ab_x + "," + dot2.ab_y + ")");
                return copyDots(result);
            }
        }
        // From here the three pending dots are the last three entries of the newest stroke, in the
        // same order.
        if (this.pendingPoints.size() == 3) {
            Dot dot = this.pendingPoints.get(0);
            Dot dot3 = this.pendingPoints.get(1);
            Dot dot2 = this.pendingPoints.get(2);
            int i = classifyFlyPoint(dot, dot3, dot2);
            // A full down-move-up triple with an outlier is too short to keep, so the whole stroke
            // is dropped.
            if (i != -1 && dot.type == penDownType && dot3.type == penMoveType && dot2.type == penUpType) {
                this.pendingPoints.clear();
                this.cacheStrokes.remove(this.cacheStrokes.size() - 1);
                Log.i("TEST", "detect_fly_point [rm 3], (head_point.Conuter = " + dot.Counter + "----" + dot.ab_x + "," + dot.ab_y + "),(" + dot3.ab_x + "," + dot3.ab_y + "),(" + dot2.ab_x + "," + dot2.ab_y + ")");
                return copyDots(result);
            }
            if (i != -1) {
                // Removing the first dot would leave the stroke without a start, so the next dot
                // is promoted to pen-down.
                if (this.pendingPoints.get(i).type == penDownType && i < 3) {
                    Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + this.pendingPoints.get(i + 1));
                    this.pendingPoints.get(i + 1).type = penDownType;
                } else if (this.pendingPoints.get(i).type == penUpType && i > 1) {
                    Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + this.pendingPoints.get(i - 1));
                    this.pendingPoints.get(i - 1).type = penUpType;
                    this.pendingPoints.get(i - 1).force = 0;
                }
                List<Dot> list2 = this.cacheStrokes.get(this.cacheStrokes.size() - 1);
                // Maps the buffer index to the stroke tail, e.g. a 5-dot stroke with i=1 removes
                // entry 5-2=3.
                list2.remove(list2.size() - (3 - i));
                this.pendingPoints.remove(i);
            }
            // No outlier: emit the oldest dot and keep two as context for the next check.
            if (i == -1 && paramDot.type != penUpType) {
                result.add(this.pendingPoints.get(0));
                Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
                this.pendingPoints.remove(0);
                return copyDots(result);
            }
        }
        // A pen-up ends the stroke, so everything still buffered is emitted.
        if (paramDot.type == penUpType) {
            List<Dot> list2 = copyDots(this.pendingPoints);
            Log.i("TEST", "强制刷新缓存---" + list2 + "---result.size = " + list2.size());
            this.pendingPoints.clear();
            return copyDots(list2);
        }
        // Reached with an empty result while fewer than three dots are pending or after an outlier
        // was removed without a pen-up.
        return copyDots(result);
    }

    /**
     * Clears both buffers but keeps the learned maxLimitDist and the counters.
     */
    public void reset() {
        this.pendingPoints.clear();
        this.cacheStrokes.clear();
    }

    /**
     * Shifts atan2 output into [0, 2π), e.g. -π/2 becomes 3π/2; the difference is not wrapped
     * afterwards, so 0.1 and 6.2 count as 6.1 apart.
     */
    private static double normalizeAngle(double angle) {
        double normalized = angle;
        if (angle < 0.0D)
            normalized = angle + Math.PI * 2;
        return normalized;
    }
}
