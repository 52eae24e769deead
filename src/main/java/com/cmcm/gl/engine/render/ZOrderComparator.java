/*
 * Sorts DrawEntry objects by descending zOrder: a larger zOrder returns -1 and sorts first, e.g. 5
 * before 2, and equal values return 0.
 */
package com.cmcm.gl.engine.render;

import java.util.Comparator;

class ZOrderComparator implements Comparator {

    @Override
    public int compare(Object o, Object t1) {
        DrawEntry drawOp = (DrawEntry) o;
        DrawEntry drawOp1 = (DrawEntry) t1;
        return compareByZOrder(drawOp, drawOp1);
    }

    public int compareByZOrder(DrawEntry drawOp, DrawEntry drawOp1) {
        if (drawOp.zOrder > drawOp1.zOrder) {
            return -1;
        } else if (drawOp.zOrder < drawOp1.zOrder) {
            return 1;
        } else {
            return 0;
        }
    }
}
