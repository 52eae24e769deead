package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.util.ObjectPool;

/**
 *
 * This class is not public API, DO NOT USE IT!
 *
 */
class NodeFactory extends ObjectPool {
	
	/**
	 * Pool hook: every object this pool creates is a new DrawEntry.
	 */
	@Override
	public Object create() {
		return createNode();
	}
	
	public DrawEntry createNode() {
		return new DrawEntry();
	}
}
