/*
 * Holds one node's transform inputs: position, rotation vector, scale vector, pivot, bounds and an
 * optional parent matrix. setSize composes these into the transform matrix, decides whether the
 * node counts as transformed, and copies the matrix translation into the clip offset. copyFrom
 * clones the inputs from another node, and reset restores the defaults so an instance can be
 * reused. needsDraw combines transformed with alwaysDraw. The public modelMatrix is a separate
 * array that ClipBounds and QuadRenderer read.
 */
package com.cmcm.gl.engine.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.graphics.Drawable;
import com.cmcm.gl.engine.math.MatrixUtil;
import com.cmcm.gl.engine.trace.RenderTracer;
import com.cmcm.gl.engine.types.Vector3;

public class RenderProperties implements Drawable {

	protected Vector3 position;
	protected Vector3 rotationVec;
	protected Vector3 scaleVec;
	protected Vector3 pivot;

	/**
	 * Both flags start true. markTransformDirty sets only dirty, while markAllDirty and reset set
	 * both.
	 */
	public boolean dirty = true;
	public boolean dirtyBounds = true;
	
	public boolean clipEnabled = false;

	public float alpha = 1.0f;
	
	protected float width;
	protected float height;
	
	protected boolean useParentMatrix = false;
	protected float scale = 1.0f;
	protected RectF bounds = new RectF();

	public ClipBounds clip = new ClipBounds();
	
	protected float rotation = 0;
	protected float shearX = 0;
	protected float translateX = 0;
	protected float translateY = 0;
	protected float positionX = 0;
	protected int layerType = 0;

	/**
	 * Opaque black in ARGB packing.
	 */
	protected int color = 0xff000000;

	protected boolean pivotEnabled = false;
	
	protected float depth;
	
	public float offsetX;
	public float offsetY;
	
	protected int zOrder = 0;
	protected boolean alwaysDraw = false;
	
	protected boolean transformed;
	
	protected float[] transform;
	public float[] modelMatrix;
	protected float[] parentMatrix;
	
	public RenderProperties parent;
	
	/**
	 * All vectors and matrices are allocated here once, and reset clears them in place instead of
	 * replacing them.
	 */
	RenderProperties() {
		rotation = 0;
		shearX = 0;
		translateX = 0;
		translateY = 0;
		color = 0xff000000;
		
		position = new Vector3();
		rotationVec = new Vector3();
		scaleVec = new Vector3(1.0f, 1.0f, 1.0f);
		pivot = new Vector3();
		modelMatrix = new float[16];
		transform = new float[16];
		depth = 0;
	}
	
	/**
	 * reset leaves width, height, alpha, clipEnabled, cullFace and useParentMatrix unchanged.
	 * Because parentMatrix becomes null, setSize still skips the parent multiply.
	 */
	public void reset() {
		zOrder = 0;
		rotation = 0;
		scale = 1.0f;
		shearX = 0;
		translateX = 0;
		translateY = 0;
		color = 0xff000000;
		
		position.clear();
		rotationVec.clear();
		pivot.clear();
		scaleVec.set(1.0f, 1.0f, 1.0f);
		
		bounds.setEmpty();
		dirty = true;
		dirtyBounds = true;
		
		parentMatrix = null;
		depth = 0;
		alwaysDraw = false;
		pivotEnabled = false;
		offsetX = 0;
		offsetY = 0;
		
		parent = null;
		drawCallback = null;
	}

	/**
	 * The flag is inverted: cullFace true turns GL face culling off (and traces it), and false
	 * turns it on.
	 */
	public void applyCullFace() {
		if (cullFace) {
			RenderTracer.traceCullFaceDisabled();
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		} else {
			GLES20.glEnable(GLES20.GL_CULL_FACE);
		}
	}

	
	/**
	 * Scratch matrices shared by every node, so setSize must not run on two nodes at once from
	 * different threads.
	 */
	private static float[] tmpMatrix = new float[16];
	/**
	 * Every multiplyMM writes into productMatrix and the result is copied back, because Android's
	 * multiplyMM gives undefined results when the output overlaps an input.
	 */
	private static float[] productMatrix = new float[16];
	public boolean matrixReady = false;
	
	/**
	 * The translate, rotate and scale calls go in this order: position (y negated), pivot,
	 * rotation, scale, then the pivot undone. The pivot z is scaled first and divided back at the
	 * end. For example, pivot.z = 4 with scale z = 2 translates by 8 and then by -4. Next the
	 * parent matrix is applied on the left, then the bounds offset.
	 */
	public void setSize(float width, float height) {
		RenderTracer.traceMatrixUpdate();
		transformed = false;
		this.width = width;
		this.height = height;

		// rotate and scale around the pivot, or around the centre when no pivot is set
		float x = isPivotEnabled() ? pivot.x : width / 2.0f;
		float y = isPivotEnabled() ? pivot.y : height / 2.0f;
		float z = (isPivotEnabled() ? pivot.z : 0.0f) * scaleVec.z;

		Matrix.setIdentityM(transform, 0);

		MatrixUtil.translate(transform, position.x, -position.y, position.z);
		MatrixUtil.translate(transform, x, -y, z);
		MatrixUtil.rotate(transform, RenderNode.scratchVector, rotationVec);
		// Only rotation or a nonzero position.z marks the node as transformed. Scale or a flat x/y
		// move alone leaves the flag false.
		if (rotationVec.x != 0 || rotationVec.y != 0
				|| rotationVec.z != 0 || position.z != 0)
			transformed = true;
		MatrixUtil.scale(transform, scaleVec.x, scaleVec.y, scaleVec.z);
		MatrixUtil.translate(transform, -x, y, -z / scaleVec.z);
		
		// copyFrom sets useParentMatrix only when it copies a parent matrix. reset clears
		// parentMatrix but not the flag, so the null check stops the use of a stale flag.
		if (useParentMatrix) {
			if (parentMatrix != null) {
				Matrix.multiplyMM(productMatrix, 0, parentMatrix, 0, transform, 0);
				System.arraycopy(productMatrix, 0, transform, 0, 16);
			}
		}

		// The bounds offset multiplies on the outside. For example, bounds.left = 10 and top = 5
		// translate the finished transform by (10, -5).
		final float[] m = tmpMatrix;
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, bounds.left, -bounds.top, 0);

		Matrix.multiplyMM(productMatrix, 0, m, 0, transform, 0);
		System.arraycopy(productMatrix, 0, transform, 0, 16);

		// setOffset takes transform[12] and transform[13], the translation, and flips y back to
		// screen direction.
		clip.setOffset(transform);
		
		offsetX = 0;
		offsetY = 0;
		
		matrixReady = true;
	}

	/**
	 * This uses an identity transform, so the clip offset becomes (0, 0). Position, rotation,
	 * bounds and parent matrix are ignored, and transformed stays false.
	 */
	public void setSizeOnly(float width, float height) {
		transformed = false;
		this.width = width;
		this.height = height;

		Matrix.setIdentityM(transform, 0);

		clip.setOffset(transform);
		
		matrixReady = true;
	}

	
	public boolean cullFace;

	public boolean marked;

	/**
	 * Only the inputs are copied. Width, height, transform, modelMatrix, clip, parent and the
	 * dirty flags are kept. bounds and parentMatrix are copied value by value into this node's own
	 * objects, so the two nodes never share them; parentMatrix is allocated only the first time it
	 * is needed.
	 */
	public void copyFrom(RenderProperties node) {
		if (node.parentMatrix != null) {
			if (parentMatrix == null) {
				parentMatrix = new float[16];
			}
			System.arraycopy(node.parentMatrix, 0, parentMatrix, 0, 16);
			useParentMatrix = true;
		} else {
			useParentMatrix = false;
		}
		translateX = node.translateX;
		translateY = node.translateY;
		shearX = node.shearX;
		color = node.color;
		
		rotation = node.rotation;
		position.set(node.position);
		rotationVec.set(node.rotationVec);
		scaleVec.set(node.scaleVec);
		pivot.set(node.pivot);
		scale = node.scale;
		bounds.left = node.bounds.left;
		bounds.top = node.bounds.top;
		bounds.right = node.bounds.right;
		bounds.bottom = node.bounds.bottom;
		zOrder = node.zOrder;
		pivotEnabled = node.pivotEnabled;
		depth = node.depth;
		alwaysDraw = node.alwaysDraw;
		drawCallback = node.drawCallback;
	}
	

	protected DrawCallback drawCallback;
	
	public boolean needsDraw() {
		return alwaysDraw || transformed;
	}
	
	@Override
	public void draw() {
	}

	public void markTransformDirty() {
		dirty = true;
	}

	public void markAllDirty() {
		dirty = true;
		dirtyBounds = true;
	}

	
	public boolean isTransformed() {
		return transformed;
	}
	


	public boolean isPivotEnabled() {
		return pivotEnabled;
	}

}
