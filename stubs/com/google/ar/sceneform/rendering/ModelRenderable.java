/*
 * Stand-in for Sceneform's rendering.ModelRenderable: the builder reads the model's bytes from its
 * source on the main looper and completes the future with a renderable holding them (or fails it
 * with the read error). Nothing is parsed or drawn.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/**
 * The bytes are read on the main thread, so a slow source stalls it, whereas Sceneform loads
 * models in the background; with no source set, the null stream creator throws inside the posted
 * task and the future fails.
 */
public class ModelRenderable extends Renderable {
    public final byte[] data;
    public final Object registryId;
    public final boolean filamentGltf;

    ModelRenderable(byte[] data, Object registryId, boolean filamentGltf) {
        this.data = data;
        this.registryId = registryId;
        this.filamentGltf = filamentGltf;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Callable<InputStream> inputStreamCreator;
        private Object registryId;
        private boolean filamentGltf;

        public Builder setSource(Context context, Uri sourceUri) {
            final Context appContext = context.getApplicationContext();
            inputStreamCreator = () -> appContext.getContentResolver().openInputStream(sourceUri);
            return this;
        }

        public Builder setSource(Context context, Callable<InputStream> inputStreamCreator) {
            this.inputStreamCreator = inputStreamCreator;
            return this;
        }

        public Builder setRegistryId(Object registryId) {
            this.registryId = registryId;
            return this;
        }

        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            filamentGltf = isFilamentGltf;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                try (InputStream in = inputStreamCreator.call()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    future.complete(new ModelRenderable(out.toByteArray(), registryId, filamentGltf));
                } catch (Exception e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }
    }
}
