package com.welriria.apis;

import android.view.View;

import com.google.ar.sceneform.math.Matrix;

/**
 * Updates the scene camera's projection matrix when the scene view is laid out.
 */
public final class ProjectionLayoutListener implements View.OnLayoutChangeListener
{
	public final MapFragment sceneView;


	public ProjectionLayoutListener(MapFragment sceneView)
	{
		this.sceneView = sceneView;
	}


	/**
	 * Runs on every layout change. The y scale is 0.2·width/height: 1080×1920 gives 0.1125. A zero
	 * size gives Infinity or 0 in float, not an exception.
	 */
	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		MapFragment fragment = sceneView;
		
		// Projection scaled so the vertical axis follows the view's aspect ratio
		float[] projection =
			new float[]
				{
					0.2f, 0.0f, 0.0f, 0.0f,
					0.0f, 1.0f/(5.0f*fragment.sceneView.getHeight()/fragment.sceneView.getWidth()), 0.0f, 0.0f,
					0.0f, 0.0f, -1.0e-3f, 0.0f,
					0.0f, 0.0f, -1.0f, 1.0f
				};
        
        Matrix matrix = new Matrix();
		matrix.set(projection);
		fragment.sceneView.getScene().getCamera().setProjectionMatrix(matrix);
	}
}
