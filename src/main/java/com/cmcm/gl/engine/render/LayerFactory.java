package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.util.ObjectPool;

/**
 *
 * This class is not public API, DO NOT USE IT!
 *
 */
class LayerFactory extends ObjectPool {
	
	/**
	 * Pool hook: every object this pool creates is a new TileLayer.
	 */
	@Override
	public Object create() {
		return createLayer();
	}
	
	public TileLayer createLayer() {
		return new TileLayer();
	}
}
