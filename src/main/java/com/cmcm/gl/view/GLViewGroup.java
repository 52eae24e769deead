package com.cmcm.gl.view;

/**
 * A view that draws child views; with its order status on, they are drawn by descending z.
 */
public class GLViewGroup extends GLView {
    private boolean rendererOrderStatus;

    public boolean getRendererOrderStatus() {
        return rendererOrderStatus;
    }

    public void setRendererOrderStatus(boolean rendererOrderStatus) {
        this.rendererOrderStatus = rendererOrderStatus;
    }
}
