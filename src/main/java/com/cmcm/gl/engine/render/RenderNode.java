/*
 * Setters write into stagingProperties and flag it or the cached matrix dirty; replay then
 * promotes any pending display list, copies dirty staging values into renderProperties, and draws
 * each list item through its handler with those properties. Recording runs from beginRecording to
 * endRecording, which stores the finished list as pending until the next replay swaps it in. Child
 * nodes referenced by RenderNodeDrawOp items are reference counted: a swap retains the children of
 * the incoming list and releases those of the outgoing one, and a child whose count drops to zero
 * frees its own list. Sorting and matrix building use static buffers shared by every node.
 */
package com.cmcm.gl.engine.render;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cmcm.gl.engine.recording.list.DisplayListItem;
import com.cmcm.gl.engine.recording.ops.RenderNodeDrawOp;
import com.cmcm.gl.engine.math.MatrixUtil;
import com.cmcm.gl.engine.context.GLContext;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.view.HardwareCanvas;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the recorded display lists of a GLView together with its staging and
 * render properties, and replays the current display list when drawn.
 */
public class RenderNode {
    /**
     * One comparator shared by all nodes; it orders higher Z first.
     */
    private static ZOrderComparator zOrderComparator = new ZOrderComparator();

    /**
     * Scratch lists reused by sortByZOrder on every node; each sort clears them at its end, so the
     * next one starts empty.
     */
    private static ArrayList<DrawEntry> drawOpAndZOrder = new ArrayList<>();
    private static ArrayList<Integer> oldIndexArray = new ArrayList<>();

    private GLView hostView;
    /**
     * Written by setters and read by getters; copied into renderProperties during a sync only
     * while its dirty flag is set.
     */
    protected RenderProperties stagingProperties;
    /**
     * The properties replay actually draws with; null after reset or finalize.
     */
    protected RenderProperties renderProperties;
    /**
     * The list replay draws; it changes only in swapDisplayLists, releaseCurrentList, reset and
     * finalize.
     */
    private DisplayList currentDisplayList;
    /**
     * The list from the last endRecording, or null after clearRecording, waiting for
     * swapDisplayLists to promote it.
     */
    private DisplayList nextDisplayList;
    /**
     * Set by setPendingList and cleared by swapDisplayLists; it also decides whether
     * releaseDisplayList frees the current list.
     */
    private boolean displayListChanged = false;

    protected LayerRenderer animator;
    /**
     * Cached transform that getMatrix rebuilds only while matrixDirty is true.
     */
    private Matrix matrix = new Matrix();
    /**
     * Set by the bounds, pivot, rotationX/Y/Z, scale and translation setters, the inputs getMatrix
     * reads; setRotation, setPositionX and setTransform leave it alone.
     */
    private boolean matrixDirty = false;
    private boolean usingLayer = false;
    /**
     * Number of parent lists currently holding this node, raised by retain and lowered by release;
     * reset sets it back to 0.
     */
    private int activeCount = 0;

    /**
     * Set only by finalize and only reported in the setBounds exception message.
     */
    private boolean destroyed = false;

    private String nodeName;
    public float getFixedZ() {
        return 0f;
    }

    public boolean setLayerPaint(Paint paint) {
        return true;
    }

    public static RenderNode create(String name, GLView hostView) {
        return new RenderNode(name, hostView);
    }

    public DisplayList getCurrentDisplayList() {
        return currentDisplayList;
    }

    public DisplayList getNextDisplayList() {
        return nextDisplayList;
    }

    /**
     * Nodes are made through create. Staging and render properties are separate objects, so
     * staging edits never reach what is drawn until a sync copies them.
     */
    private RenderNode(String name, GLView hostView) {
        this.hostView = hostView;
        this.nodeName = name;
        renderProperties = new RenderProperties();
        stagingProperties = new RenderProperties();
        animator = new LayerRenderer(this);
    }

    /**
     * Called from swapDisplayLists for each child referenced by an incoming list.
     */
    private void retain() {
        activeCount++;
    }

    /**
     * Called when a parent's current list is released; at zero or below the node frees its own
     * list tree. Example: a node held by two parent lists has count 2, releasing one leaves 1 and
     * keeps its list.
     */
    private void release() {
        activeCount--;
        if (activeCount <= 0) {
            releaseDisplayList();
        }
    }

    public GLView getHostView() {
        return this.hostView;
    }

    /**
     * Runs on garbage collection: releases both lists with release instead of the recycle used
     * elsewhere, resets and drops both property sets, and records destroyed for the setBounds
     * message.
     */
    @Override
    protected void finalize() throws Throwable {
        this.destroyed = true;
        if (currentDisplayList != null) {
            currentDisplayList.release();
            currentDisplayList = null;
        }
        if (nextDisplayList != null) {
            nextDisplayList.release();
            nextDisplayList = null;
        }
        if (stagingProperties != null) {
            stagingProperties.reset();
            stagingProperties = null;
        }
        if (renderProperties != null) {
            renderProperties.reset();
            renderProperties = null;
        }
    }

    public float getPivotZ() {
        return stagingProperties.pivot.z;
    }

    public float getRight() {
        return stagingProperties.bounds.right;
    }
    public boolean setCaching(boolean z) {
        return true;
    }

    /**
     * Sets clipEnabled, which syncStagingToRender consumes once and turns into
     * renderProperties.matrixReady = true for the next replay only.
     */
    public void invalidate() {
        stagingProperties.clipEnabled = true;
    }

    /**
     * Setting any pivot component turns pivotEnabled on, so getMatrix switches from the bounds
     * centre to the stored pivot on all three axes.
     */
    public boolean setPivotZ(float z) {
        stagingProperties.pivot.z = z;
        stagingProperties.pivotEnabled = true;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public float getScaleX() {
        return stagingProperties.scaleVec.x;
    }

    public void setRotationY(float f) {
        stagingProperties.rotationVec.y = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
    }

    public boolean setLeft(int i) {
        stagingProperties.bounds.left = i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    /**
     * Stores the matrix as a new 16-float array, or null when given null; matrixDirty stays as it
     * is because getMatrix never reads parentMatrix.
     */
    public boolean setTransform(Matrix matrix) {
        stagingProperties.parentMatrix = matrix == null ? null : MatrixUtil.toArray(matrix, new float[16]);
        stagingProperties.markTransformDirty();
        stagingProperties.markAllDirty();
        return true;
    }

    public boolean setHasOverlappingRendering(boolean z) {
        return true;
    }
    public float getRotation() {
        return stagingProperties.rotation;
    }

    /**
     * positionX is a different field from position.x used by the translation setters; only the
     * transform dirty flag is raised.
     */
    public boolean setPositionX(float f) {
        stagingProperties.positionX = f;
        stagingProperties.markTransformDirty();
        return true;
    }

    public boolean isPivotEnabled() {
        return stagingProperties.isPivotEnabled();
    }

    public float getScaleZ() {
        return stagingProperties.scaleVec.z;
    }

    public float getCameraDistance() {
        return stagingProperties.translateY;
    }

    public void setCameraDistance(float f) {
        stagingProperties.translateY = f;
        stagingProperties.markTransformDirty();
    }

    public void setRotation(float f) {
        stagingProperties.rotation = f;
        stagingProperties.markTransformDirty();
    }

    public boolean isRecordingDone() {
        return recordingDone;
    }

    public boolean setPivotX(float f) {
        stagingProperties.pivot.x = f;
        stagingProperties.pivotEnabled = true;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public boolean setPivotY(float f) {
        stagingProperties.pivot.y = f;
        stagingProperties.pivotEnabled = true;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    /**
     * Acts only after endRecording: drops and recycles the pending list and marks a change, so the
     * next replay swaps in null and releases the current list.
     */
    public void clearRecording() {
        if (recordingDone) {
            setPendingList(null);
            recordingDone = false;
        }
    }

    public boolean setScaleZ(float f) {
        stagingProperties.scaleVec.z = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public float getRotationX() {
        return stagingProperties.rotationVec.x;
    }

    public void setRotationX(float f) {
        stagingProperties.rotationVec.x = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
    }

    public float getPositionX() {
        return stagingProperties.positionX;
    }

    public float getTranslationY() {
        return stagingProperties.position.y;
    }

    public float getRotationZ() {
        return stagingProperties.rotationVec.z;
    }

    public float getTop() {
        return stagingProperties.bounds.top;
    }

    /**
     * Replays with no parent properties passed to the list's prepare.
     */
    public void replay() {
        replay(null);
    }
    public void setElevation(float f) {
        stagingProperties.translateX = f;
        stagingProperties.markTransformDirty();
    }

    /**
     * Moves top and bottom together, so the height is unchanged; e.g. top 10, bottom 50, i = 5
     * gives 15 and 55.
     */
    public boolean offsetVertical(int i) {
        stagingProperties.bounds.top += i;
        stagingProperties.bounds.bottom += i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public boolean isUsingLayer() {
        return usingLayer;
    }

    public float getPivotX() {
        return stagingProperties.pivot.x;
    }

    /**
     * Sets the staging dirty flag directly, so the next replay copies staging to render even if no
     * setter ran. The returned canvas must go back through endRecording, which recycles it.
     */
    public HardwareCanvas beginRecording(int width, int height) {
        HardwareCanvas canvas = GLES20RecordingCanvas.obtain(this);
        stagingProperties.dirty = true;
        ((GLES20RecordingCanvas)canvas).setViewport(width, height);
        canvas.onPreDraw(null);
        return canvas;
    }

    /**
     * Tears the node down: zeroes activeCount, resets and drops both property sets, destroys the
     * animator and recycles both lists directly, without releasing the child nodes they reference.
     * Afterwards stagingProperties, renderProperties and matrix are null, so the node is not meant
     * for reuse.
     */
    public void reset() {
        this.activeCount = 0;
        if (renderProperties != null) {
            renderProperties.reset();
            renderProperties = null;
        }
        if (stagingProperties != null) {
            stagingProperties.reset();
            stagingProperties = null;
        }
        animator.destroy();
        nodeName = "";
        hostView = null;

        if (currentDisplayList != null) {
            currentDisplayList.recycle();
            currentDisplayList = null;
        }
        if (nextDisplayList != null) {
            nextDisplayList.recycle();
            nextDisplayList = null;
        }
        matrix = null;
    }

    public void setRotationZ(float f) {
        stagingProperties.rotationVec.z = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
    }

    public void setFlags(int i) {
        stagingProperties.color = i;
        stagingProperties.markTransformDirty();
    }

    /**
     * With no pivot set the centre is half the bounds size; e.g. bounds 0,0,100,40 give centre
     * (50, 20, 0). The steps translate by position, move to the pivot, rotate, scale and move
     * back, with Y negated to turn view coordinates (y down) into GL ones (y up).
     */
    public void getMatrix(Matrix out) {
        if (matrixDirty) {
            float width = getRight() - getLeft();
            float height = getBottom() - getTop();
            float centerX = isPivotEnabled() ? getPivotX() : (width / 2);
            float centerY = isPivotEnabled() ? getPivotY() : (height / 2);
            float centerZ = isPivotEnabled() ? stagingProperties.pivot.z : 0;
            centerZ *= stagingProperties.scaleVec.z;

            // transformMatrix and scratchVector are static and shared by all nodes, so the result
            // is kept in this node's own matrix.
            android.opengl.Matrix.setIdentityM(transformMatrix, 0);
            MatrixUtil.translate(transformMatrix, stagingProperties.position.x, -stagingProperties.position.y, stagingProperties.position.z);
            MatrixUtil.translate(transformMatrix, centerX, -centerY, centerZ);
            MatrixUtil.rotate(transformMatrix, scratchVector, stagingProperties.rotationVec);
            MatrixUtil.scale(transformMatrix, stagingProperties.scaleVec.x, stagingProperties.scaleVec.y, stagingProperties.scaleVec.z);
            // This shift runs after the scale, so centerZ is divided by scaleVec.z, which makes
            // the net return shift -centerZ.
            MatrixUtil.translate(transformMatrix, -centerX, centerY, -centerZ/stagingProperties.scaleVec.z);

            MatrixUtil.multiply(transformMatrix, matrix);
            matrixDirty = false;
        }
        // out receives a copy of the values, so callers can change it without touching the cache.
        out.set(matrix);
    }

    /**
     * The swap must come before the sync, because the sync takes its layer size from the list the
     * swap makes current; both must come before drawing.
     */
    public void replay(RenderProperties parent) {
        swapDisplayLists();
        syncStagingToRender();
        replayDisplayList(currentDisplayList, parent);
    }

    /**
     * Draws nothing for a null list, or for one that prepare leaves invalid or empty.
     */
    private void replayDisplayList(DisplayList displayList, RenderProperties parent) {
        if(displayList != null){
            displayList.prepare(parent);
            if (displayList.isValid() && displayList.hasItems()) {
                if ((getHostView() != null) && getHostView() instanceof GLViewGroup){
                    GLViewGroup glViewGroup = (GLViewGroup)getHostView();
                    // Sorting rewrites the list in place, so the new order stays in
                    // currentDisplayList for later frames.
                    if (glViewGroup.getRendererOrderStatus()){
                        sortByZOrder(displayList);
                    }
                }
                // A layer list draws with fresh layer params sized to the layer instead of
                // renderProperties, inside a GLContext that is pushed here and then popped and
                // handed to the animator.
                RenderProperties props = displayList.usesLayer() ? DisplayList.createLayerParams(displayList.getLayerWidth(), displayList.getLayerHeight()) : renderProperties;

                if (displayList.usesLayer()) GLContext.pushContext();
                // Each handler gets the list's base index, whereas the root variant passes 0.
                int base = displayList.getBaseIndex();
                for (int i = 0; i < displayList.size(); i++) {
                    DisplayListItem item = displayList.get(i);
                    item.handler.draw(base, item.op, props);
                }

                if (displayList.usesLayer()) {
                    GLContext context = GLContext.popContext();
                    animator.setTarget(context);
                }
            }
        }
    }


    public void setDrawCallback(DrawCallback drawCallback) {
        stagingProperties.drawCallback = drawCallback;
        stagingProperties.markTransformDirty();
    }

    public void setClipToBounds(boolean clipToBounds) {
        stagingProperties.alwaysDraw = clipToBounds;
        stagingProperties.markTransformDirty();
    }

    /**
     * Unlike the other setters it checks for a null stagingProperties, which is the case after
     * reset or finalize; destroyed in the message is true only after finalize.
     */
    public boolean setBounds(int left, int top, int right, int bottom) {
        if (stagingProperties != null) {
            stagingProperties.bounds.left   = left;
            stagingProperties.bounds.top    = top;
            stagingProperties.bounds.right  = right;
            stagingProperties.bounds.bottom = bottom;
        } else {
            throw new RuntimeException("RenderNode StagingProperties is null :" + destroyed);
        }
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public boolean setBoundsRect(Rect rect) {
        return true;
    }

    public boolean isClipToBounds() {
        return stagingProperties.alwaysDraw;
    }

    public boolean setScaleY(float f) {
        stagingProperties.scaleVec.y = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }


    public float getElevation() {
        return stagingProperties.translateX;
    }

    public boolean setTranslationZ(float f) {
        stagingProperties.position.z = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public float getScaleY() {
        return stagingProperties.scaleVec.y;
    }

    public float getBottom() {
        return stagingProperties.bounds.bottom;
    }

    public float getPivotY() {
        return stagingProperties.pivot.y;
    }

    public int getFlags() {
        return stagingProperties.color;
    }

    public boolean setScaleX(float f) {
        stagingProperties.scaleVec.x = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    /**
     * First asks every child in the current list to release its own list, recursively, then frees
     * this node's list only when a pending change is recorded; otherwise the current list is kept.
     */
    public final void releaseDisplayList() {
        if (currentDisplayList != null) {
            for (int i = 0; i < currentDisplayList.size(); i++) {
                DisplayListItem item = currentDisplayList.get(i);
                if (item.op instanceof RenderNodeDrawOp) {
                    RenderNodeDrawOp op = (RenderNodeDrawOp) item.op;
                    if (op.node != null) {
                        RenderNode node = op.node;
                        node.releaseDisplayList();
                    }
                }
            }

            if (displayListChanged) {
                releaseCurrentList();
            }
        }

    }

    public void setTranslationX(float f) {
        stagingProperties.position.x = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
    }

    public float getTranslationX() {
        return stagingProperties.position.x;
    }

    public boolean setTop(int i) {
        stagingProperties.bounds.top = i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public boolean setRenderMatrix(Matrix matrix) {
        return true;
    }

    public void setTranslationY(float f) {
        stagingProperties.position.y = f;
        stagingProperties.markAllDirty();
        matrixDirty = true;
    }

    public boolean setRight(int i) {
        stagingProperties.bounds.right = i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public boolean setBottom(int i) {
        stagingProperties.bounds.bottom = i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    /**
     * Reads only position, rotationVec and scaleVec, so rotation, positionX and parentMatrix do
     * not affect the result.
     */
    public boolean hasIdentityMatrix() {
        return stagingProperties.position.x == 0.0F && stagingProperties.position.y == 0.0F
                && stagingProperties.position.z == 0.0F && stagingProperties.rotationVec.x == 0.0F
                && stagingProperties.rotationVec.y == 0.0F && stagingProperties.rotationVec.z == 0.0F
                && stagingProperties.scaleVec.x == 1.0F && stagingProperties.scaleVec.y == 1.0F
                && stagingProperties.scaleVec.z == 1.0F;
    }

    /**
     * matrixReady is reset on every call and is true only for the replay right after an
     * invalidate, since clipEnabled is cleared here.
     */
    private void syncStagingToRender(){
        renderProperties.matrixReady = false;
        if (stagingProperties.clipEnabled) {
            stagingProperties.clipEnabled = false;
            renderProperties.matrixReady = true;
        }
        if (stagingProperties.dirty) {

            renderProperties.copyFrom(stagingProperties);
            // The size comes from the current list, so a bounds change made while no list exists
            // stays flagged in dirtyBounds until a later sync that has one.
            if (currentDisplayList != null && stagingProperties.dirtyBounds) {
                renderProperties.setSize(currentDisplayList.getLayerWidth(), currentDisplayList.getLayerHeight());
                stagingProperties.dirtyBounds = false;
            }
            stagingProperties.dirty = false;
        }
    }

    /**
     * Root variant: ignores clipEnabled, forces alpha to 1 after the copy and uses setSizeOnly
     * instead of setSize.
     */
    private void syncStagingToRenderScaled(){
        renderProperties.matrixReady = false;
        if (stagingProperties.dirty) {

            renderProperties.copyFrom(stagingProperties);
            renderProperties.alpha = 1.f;

            if (currentDisplayList != null && stagingProperties.dirtyBounds) {
                renderProperties.setSizeOnly(currentDisplayList.getLayerWidth(), currentDisplayList.getLayerHeight());
                stagingProperties.dirtyBounds = false;
            }
            stagingProperties.dirty = false;
        }
    }

    /**
     * A pending list that was never swapped in is recycled when it is replaced; its children were
     * never retained, so none are released.
     */
    private void setPendingList(DisplayList list) {
        displayListChanged = true;
        if (nextDisplayList != null) {
            nextDisplayList.recycle();
        }
        nextDisplayList = list;
    }

    /**
     * Releases each child of the current list, balancing the retain done when that list was
     * swapped in, then recycles the list.
     */
    private void releaseCurrentList() {
        if (currentDisplayList != null) {
            for (int i = 0; i < currentDisplayList.size(); i++) {
                DisplayListItem item = currentDisplayList.get(i);
                if (item.op instanceof RenderNodeDrawOp) {
                    RenderNodeDrawOp op = (RenderNodeDrawOp) item.op;
                    if (op.node != null) {
                        RenderNode node = op.node;
                        node.release();
                    }
                }
            }
            currentDisplayList.recycle();
            currentDisplayList = null;
        }
    }

    /**
     * True between endRecording and clearRecording.
     */
    private boolean recordingDone;

    /**
     * onPostDraw must run before finishRecording takes the list, and the canvas is recycled only
     * after that; a canvas of another type throws.
     */
    public void endRecording(HardwareCanvas canvas) {
        if (!(canvas instanceof GLES20RecordingCanvas)) {
            throw new IllegalArgumentException("Passed an invalid canvas to end!");
        }
        GLES20RecordingCanvas recordingCanvas = (GLES20RecordingCanvas) canvas;
        recordingCanvas.onPostDraw();
        setPendingList(recordingCanvas.finishRecording());
        animator.onRecordingEnd();
        recordingCanvas.recycle();
        recordingDone = true;
    }

    /**
     * Retains the children of the incoming list before releasing the outgoing one, so a child in
     * both lists never reaches zero; e.g. its count goes from 1 to 2, then back to 1.
     */
    private void swapDisplayLists() {
        if (displayListChanged) {
            displayListChanged = false;

            if (nextDisplayList != null) {
                for (int i = 0; i < nextDisplayList.size(); i++) {
                    DisplayListItem item = nextDisplayList.get(i);
                    if (item.op instanceof RenderNodeDrawOp) {
                        RenderNodeDrawOp op = (RenderNodeDrawOp) item.op;
                        if (op.node != null) {
                            RenderNode node = op.node;
                            node.retain();
                        }
                    }
                }
            }

            releaseCurrentList();
            currentDisplayList = nextDisplayList;
            nextDisplayList = null;
        }
    }

    // Reorders the child render node draws by descending Z order; other items keep their slots.
    private void sortByZOrder(DisplayList displayList) {
        // Collects only draws of child nodes that have a host view, recording the slot index of
        // each.
        for (int i = 0; i < displayList.size(); i++) {
            DisplayListItem item = displayList.get(i);
            if (item.op instanceof RenderNodeDrawOp) {
                RenderNodeDrawOp op = (RenderNodeDrawOp) item.op;
                if (op.node != null) {
                    RenderNode node = op.node;
                    if (node.getHostView() != null) {
                        DrawEntry tmp = DrawEntry.obtain();
                        tmp.drawOp = item;
                        tmp.zOrder = node.getHostView().getOrderZ();
                        drawOpAndZOrder.add(tmp);
                        oldIndexArray.add(i);
                    }
                }
            }
        }
        // Collections.sort is stable, so children with equal Z keep their recorded order.
        Collections.sort(drawOpAndZOrder, zOrderComparator);
        DrawEntry tmp;
        int index = 0;
        // Writes the sorted items back into the collected slots in ascending order; e.g. children
        // at slots 1 and 4 with Z 2 and 5 end with the Z 5 item at slot 1 and the Z 2 item at slot
        // 4, so it draws first.
        for (int i = 0; i < oldIndexArray.size(); i++) {
            index = oldIndexArray.get(i);
            tmp = drawOpAndZOrder.get(i);
            displayList.set(index, tmp.drawOp);
            DrawEntry.recycle(tmp);
        }
        // The entries were recycled in the loop above; clearing the shared lists leaves them empty
        // for the next node.
        drawOpAndZOrder.clear();
        oldIndexArray.clear();
    }

    /**
     * Same as replayDisplayList, except that matrixReady is forced true and each handler gets base
     * index 0.
     */
    private void replayDisplayListOnRoot(DisplayList displayList, RenderProperties parent) {
        if(displayList != null){
            displayList.prepare(parent);
            if (displayList.isValid() && displayList.hasItems()) {
                if ((getHostView() != null) && getHostView() instanceof GLViewGroup){
                    GLViewGroup glViewGroup = (GLViewGroup)getHostView();
                    if (glViewGroup.getRendererOrderStatus()){
                        sortByZOrder(displayList);
                    }
                }
                RenderProperties props = displayList.usesLayer() ? DisplayList.createLayerParams(displayList.getLayerWidth(), displayList.getLayerHeight()) : renderProperties;
                // This sets matrixReady on whichever props were chosen, renderProperties included.
                props.matrixReady = true;
                if (displayList.usesLayer()) GLContext.pushContext();

                for (int i = 0; i < displayList.size(); i++) {
                    DisplayListItem item = displayList.get(i);
                    item.handler.draw(0, item.op, props);
                }
                if (displayList.usesLayer()) {
                    GLContext context = GLContext.popContext();
                    animator.setTarget(context);
                }
            }
        }
    }

    /**
     * Root entry point: same swap, sync and draw order as replay, but with the scaled sync and
     * root replay.
     */
    public void replayOnRoot(RenderProperties parent) {
        swapDisplayLists();
        syncStagingToRenderScaled();
        replayDisplayListOnRoot(currentDisplayList, parent);
    }

    public boolean setUsingLayer(boolean usingLayer) {
        this.usingLayer = usingLayer;
        return true;
    }

    /**
     * 32 floats of scratch space for MatrixUtil.rotate, shared by every node.
     */
    static float[] scratchVector = new float[(1<<4) * 2];
    /**
     * 4x4 work matrix shared by every node's getMatrix.
     */
    static float[] transformMatrix = new float[16];
    public float getRotationY() {
        return stagingProperties.rotationVec.y;
    }

    /**
     * Returns false and raises no dirty flag when the type is unchanged.
     */
    public boolean setLayerType(int type) {
        if (stagingProperties.layerType != type) {
            stagingProperties.layerType = type;
            stagingProperties.markTransformDirty();
            return true;
        }
        return false;
    }

    public float getLeft() {
        return stagingProperties.bounds.left;
    }

    public float getRadius() {
        return stagingProperties.shearX;
    }

    /**
     * Caps values above 1, but values below 0 pass through; e.g. 1.5 becomes 1 and -0.2 stays
     * -0.2.
     */
    public boolean setAlpha(float alpha) {
        if(alpha > 1){
            alpha = 1;
        }
        stagingProperties.alpha = alpha;
        stagingProperties.markTransformDirty();
        return true;
    }

    public void setRadius(float radius) {
        stagingProperties.shearX = radius;
        stagingProperties.markTransformDirty();
    }

    /**
     * Moves left and right together, so the width is unchanged; e.g. left 0, right 80, i = -10
     * gives -10 and 70.
     */
    public boolean offsetHorizontal(int i) {
        stagingProperties.bounds.left += i;
        stagingProperties.bounds.right += i;
        stagingProperties.markAllDirty();
        matrixDirty = true;
        return true;
    }

    public float getTranslationZ() {
        return stagingProperties.position.z;
    }

    public RenderProperties getRenderProperties() {
        return renderProperties;
    }

    public LayerRenderer getAnimator() {
        return animator;
    }

    /**
     * Inverts in place; if the matrix is not invertible, Matrix.invert returns false and leaves
     * out holding the forward matrix, and that result is not checked here.
     */
    public void getInverseMatrix(Matrix out) {
        getMatrix(out);
        out.invert(out);
    }
}
