/*
 * Pairs x and y values spaced evenly along the straight segment between two points, for use as an
 * x-to-y lookup.
 */
package com.seldato.book.video.cmdbuild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RangeMapper {

    /**
     * Returns steps pairs running from the start point toward the end point, leaving out the end
     * point itself. Example: (0,0) to (4,2) with steps 2 gives listX [4,2,0] and listY [2,1,0];
     * rising indexes 2 then 1 yield 0→0 and 2→1. Results sit in a HashMap, so equal x values keep
     * only the last y and iteration order is not the walking order.
     */
    public static Map<Float, Float> mapRange(float startX, float startY,
                                             float endX, float endY, int steps) {
        // 创建一个映射用于存放结果
        Map<Float, Float> map = new HashMap<>();
        boolean xRising = false, yRising = true;
        List<Float> listX;
        List<Float> listY;
        if (startX <= endX) {
            // startX为初始量
            listX = linspace(endX, startX, steps);
            xRising = true;
        } else {
            // endX为初始量
            listX = linspace(startX, endX, steps);
        }
        if (startY <= endY) {
            // startY为初始量
            listY = linspace(endY, startY, steps);
        } else {
            // endY为初始量
            listY = linspace(startY, endY, steps);
            yRising = false;
        }
        for (int i = 0; i < steps; i++) {
            int xIndex = xRising ? steps - i : i;
            int yIndex = yRising ? steps - i : i;
            map.put(listX.get(xIndex), listY.get(yIndex));
        }
        return map;
    }

    /**
     * Builds num + 1 values by inserting each at the front, so the list runs from start down to
     * end: linspace(10, 0, 2) gives [10, 5, 0].
     */
    public static List<Float> linspace(float start, float end, int num) {
        List<Float> array = new ArrayList<>();
        float step = start - end;
        for (int i = 0; i < num + 1; i++) {
            array.add(0, end + (float) i / num * step);
        }
        return array;
    }

    public static int distance(float x, float y) {
        return (int) Math.abs(x - y);
    }
}
