package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.context.GLTask;

/**
 * Second initialization step: attaches the owner's parent callback inside the captured context.
 */
class TextureInitCallback implements GLTask {
    final TextureInitTask task;

    TextureInitCallback(TextureInitTask task) {
        this.task = task;
    }

    @Override
    public void execute() {
        // When the animator is not ready, nothing is attached and context stays set.
        if (this.task.owner.source.getAnimator()
                .isReady()) {
            this.task.owner.context.bind();
            // parent is read now, so a setParent made before this runs takes effect.
            this.task.owner.source.getCurrentDisplayList()
                    .setDrawCallback(this.task.owner.parent);
            this.task.owner.context.unbind();
            this.task.owner.context = null;
        }
    }
}
