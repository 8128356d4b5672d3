package com.welriria.apis;

import android.content.res.Resources;

import com.google.android.filament.ColorGrading;
import com.google.android.filament.Engine;
import com.google.android.filament.LightManager;
import com.google.ar.sceneform.rendering.EngineInstance;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Adds the loaded map model to the scene and sets up camera, light and colour grading.
 */
public final class SceneSetupConsumer implements Consumer
{
	public final MapFragment sceneView;


	public SceneSetupConsumer(MapFragment sceneView)
	{
		this.sceneView = sceneView;
	}


	/**
	 * Each call creates a new MapRenderer, registers a new MetricsHolder and adds a new sun light
	 * entity.
	 */
	@Override
	public final void accept(Object obj)
	{
		com.google.ar.sceneform.rendering.T_2 model = (com.google.ar.sceneform.rendering.T_2)obj;
		
		// Create new renderer
		Resources res = sceneView.getResources();
		r5.c_2 dpHelper = new r5.c_2(res.getDisplayMetrics(), new P5.c_2(10));
		
		final MapRenderer mapRenderer = new MapRenderer(sceneView.mapConfig, dpHelper);
		
		// Set camera position
		x4.b_2 camera = sceneView.sceneView.getScene().g;
		
		// The camera sits on +z. The sun below shines along -z from that side toward the model.
		B4.c_2 cameraPosition = new B4.c_2(0.0f, 0.0f, 500.0f);
		if (camera.J)
            {
                throw(new UnsupportedOperationException("Camera's position cannot be changed, it is controller by the ARCore camera pose."));
            }
            else
            {
                camera.j_3.k(cameraPosition);
                camera.j(63, camera);
			// Update view matrix: view = Invert(worldFromCamera)
B4.a_2.d(camera.h(), camera.E);
        }

        D4.a_2.a();
		
		// Apply model to renderer, replacing any previous one
		com.google.ar.sceneform.rendering.c0_2 current = mapRenderer.x;
		// Work happens only when the model changes. The old instance is released and its resource
		// data evicted before the new one is attached.
		if (current == null || current.b != model)
		{
			if (current != null)
			{
				current.b();
				com.google.ar.sceneform.rendering.j_2 previous = current.b.a_4;
				if (previous instanceof com.google.ar.sceneform.rendering.g0)
				{
					((com.google.ar.sceneform.rendering.g0)previous).c.evictResourceData();
				}
				mapRenderer.x = null;
			}
			if (model != null)
			{
				com.google.ar.sceneform.rendering.c0_2 instance = new com.google.ar.sceneform.rendering.c0_2(mapRenderer, model);
				if (mapRenderer.u)
				{
					x4.f_2 attachedScene = mapRenderer.f;
					if (attachedScene != null)
					{
						if (attachedScene == null)
						{
							throw new IllegalStateException("Unable to get Renderer.");
						}
						com.google.ar.sceneform.rendering.h0_2 renderer = attachedScene.g().getRenderer();
						instance.a(renderer);
					}
				}
				mapRenderer.x = instance;
				// w follows the model, or 0 when the model is null.
				mapRenderer.w = model.i.a;
			}
			else
			{
				mapRenderer.w = 0;
			}
			mapRenderer.k();
		}
		
		sceneView.sceneView.getScene().b(mapRenderer);
		mapRenderer.s();
		
		x4.f_2 scene = sceneView.sceneView.getScene();
        MetricsHolder adaptor = new MetricsHolder(dpHelper);
        ArrayList adaptors = (ArrayList)scene.i.e;
        // MetricsHolder keeps Object.equals, so contains compares identity and this new holder is
        // always added.
        if (!adaptors.contains(adaptor))
        {
            adaptors.add(adaptor);
        }
		
		E4.h_2 controller = mapRenderer.G;
		controller.f = (float)0.05;
		controller.g = (float)0.5;
		controller.h = 0.2f;
		
		E4.b_2 adaptor1 = mapRenderer.H;
        adaptor1.d = false;
        adaptor1.g();
		
		//
		// Set up a light source.
		// Directional light source simulates the sun.
		//
		Integer lightEntity = 
		p6.e_2.a
			(
				new LightManager.Builder(LightManager.Type.SUN)
					.intensity(150000f)
					.direction(0f, 0f, -1f)
					.castShadows(false)
			);
		
		sceneView.sceneView.getRenderer().c(lightEntity);
		
		// With indirect light and skybox cleared, the scene is lit by the sun entity added above,
		// on a plain background.
		sceneView.sceneView.getRenderer().p.setIndirectLight(null);
		sceneView.sceneView.getRenderer().p.setSkybox(null);
		
		
		// Linear tone mapping and contrast 1.0 keep the model's colours off a tone curve.
		ColorGrading colorGrading =
			new ColorGrading.Builder().contrast(1.0f).toneMapping(ColorGrading.ToneMapping.LINEAR).build((Engine)EngineInstance.a().b);
		sceneView.sceneView.getRenderer().l.setColorGrading(colorGrading);
	}
}
