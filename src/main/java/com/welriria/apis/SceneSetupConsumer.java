/*
 * Runs once the map model has loaded. It wraps the model in a MapRenderer driven by a new
 * TransformationSystem, adds the renderer to the scene, selects it and forwards scene touches to
 * the gesture system. The camera is placed 500 units along positive z, the scale gesture is
 * bounded between 0.05 and 0.5, and translation is turned off. A single sun light then replaces
 * the indirect light and skybox, and colour grading switches to linear tone mapping.
 */
package com.welriria.apis;

import android.content.res.Resources;

import com.google.android.filament.ColorGrading;
import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;
import com.google.android.filament.LightManager;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.EngineInstance;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.FootprintSelectionVisualizer;
import com.google.ar.sceneform.ux.ScaleController;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.google.ar.sceneform.ux.TranslationController;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Adds the loaded map model to the scene and sets up camera, light and colour grading.
 */
public final class SceneSetupConsumer implements Consumer
{
	/**
	 * The owning fragment; its own sceneView field holds the Sceneform view.
	 */
	public final MapFragment sceneView;


	public SceneSetupConsumer(MapFragment sceneView)
	{
		this.sceneView = sceneView;
	}


	@Override
	public final void accept(Object obj)
	{
		// The raw Consumer passes an Object, so anything but a ModelRenderable throws
		// ClassCastException here.
		ModelRenderable model = (ModelRenderable)obj;
		
		// Create new renderer
		Resources res = sceneView.getResources();
		// A new TransformationSystem is built on each call, each with its own footprint
		// visualizer.
		TransformationSystem dpHelper = new TransformationSystem(res.getDisplayMetrics(), new FootprintSelectionVisualizer());
		
		final MapRenderer mapRenderer = new MapRenderer(sceneView.mapConfig, dpHelper);
		
		// Set camera position
		Camera camera = sceneView.sceneView.getScene().getCamera();
		
		Vector3 cameraPosition = new Vector3(0.0f, 0.0f, 500.0f);
		camera.setLocalPosition(cameraPosition);
		
		// Apply model to renderer, replacing any previous one
		mapRenderer.setRenderable(model);
		
		sceneView.sceneView.getScene().addChild(mapRenderer);
		// Selecting the node makes it the current selection of dpHelper, whose gesture handling is
		// fed by the touch listener added below.
		mapRenderer.select();
		
		Scene scene = sceneView.sceneView.getScene();
        MetricsHolder adaptor = new MetricsHolder(dpHelper);
        // MetricsHolder keeps Object.equals, so each new holder is added as another listener.
        scene.addOnPeekTouchListener(adaptor);
		
		ScaleController controller = mapRenderer.getScaleController();
		// Pinching can never scale the map outside the range 0.05 to 0.5.
		controller.setMinScale((float)0.05);
		controller.setMaxScale((float)0.5);
		controller.setSensitivity(0.2f);
		
		TranslationController adaptor1 = mapRenderer.getTranslationController();
        // With translation off, drags no longer move the map.
        adaptor1.setEnabled(false);
		
		//
		// Set up a light source.
		// Directional light source simulates the sun.
		//
		Engine engine = EngineInstance.getEngine().getFilamentEngine();
		Integer lightEntity = EntityManager.get().create();
		// The light points along -z, the same way the camera at z = 500 looks, so it falls on the
		// model's camera-facing side.
		new LightManager.Builder(LightManager.Type.SUN)
					.intensity(150000f)
					.direction(0f, 0f, -1f)
					.castShadows(false)
					.build(engine, lightEntity);
		
		sceneView.sceneView.getRenderer().getFilamentScene().addEntity(lightEntity);
		
		// With no indirect light and no skybox, the sun is the only light and no skybox is drawn
		// behind the model.
		sceneView.sceneView.getRenderer().getFilamentScene().setIndirectLight(null);
		sceneView.sceneView.getRenderer().getFilamentScene().setSkybox(null);
		
		
		ColorGrading colorGrading =
			new ColorGrading.Builder().contrast(1.0f).toneMapping(ColorGrading.ToneMapping.LINEAR).build(engine);
		sceneView.sceneView.getRenderer().getFilamentView().setColorGrading(colorGrading);
	}
}
