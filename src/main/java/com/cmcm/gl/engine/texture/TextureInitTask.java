package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.context.GLContext;

/**
 * Runs on the Engine3D thread. If the animator is not ready when this runs, nothing is retried
 * here.
 */
class TextureInitTask implements Runnable {
    final TextureResource owner;

    TextureInitTask(TextureResource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.disposed && this.owner.source.getAnimator()
                .isReady()) {
            // prepare and replay need the context current. It is released only after the context and
            // callback are captured.
            GLContext.makeCurrent();
            this.owner.source.getAnimator()
                    .prepare(this.owner.getWidth(), this.owner.getHeight(), this.owner.source.getRenderProperties());
            this.owner.source.replayOnRoot(null);
            // Stored so the callback binds the same context that did the replay.
            this.owner.context = GLContext.getCurrent();
            this.owner.context.addTask(new TextureInitCallback(this));
            GLContext.release();
        }
    }
}
