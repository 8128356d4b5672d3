/*
 * Stand-in for media3's HLS media source (media3-exoplayer-hls is not served). ExoPlayer's
 * DefaultMediaSourceFactory loads HlsMediaSource.Factory by name for an .m3u8 stream, which is what
 * CameraFragment's video switch plays; without the class setMediaItem throws. This source cannot
 * read HLS playlists: preparing it reports that as a source error, so the player ends in its error
 * state instead of playing.
 */
package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public final class HlsMediaSource extends BaseMediaSource {
   public static final class Factory implements MediaSource.Factory {
      public Factory(DataSource.Factory dataSourceFactory) {
      }

      @Override
      public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
         return this;
      }

      @Override
      public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
         return this;
      }

      @Override
      public int[] getSupportedTypes() {
         return new int[] {C.CONTENT_TYPE_HLS};
      }

      @Override
      public MediaSource createMediaSource(MediaItem mediaItem) {
         return new HlsMediaSource(mediaItem);
      }
   }

   private final MediaItem mediaItem;

   private HlsMediaSource(MediaItem mediaItem) {
      this.mediaItem = mediaItem;
   }

   @Override
   public MediaItem getMediaItem() {
      return mediaItem;
   }

   @Override
   protected void prepareSourceInternal(TransferListener transferListener) {
   }

   @Override
   public void maybeThrowSourceInfoRefreshError() throws IOException {
      throw new IOException("HLS streams cannot be played in this build: " + mediaItem.localConfiguration.uri);
   }

   /** No timeline is ever published, so the player never asks for a period. */
   @Override
   public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
      throw new IllegalStateException("HLS source has no periods");
   }

   @Override
   public void releasePeriod(MediaPeriod mediaPeriod) {
   }

   @Override
   protected void releaseSourceInternal() {
   }
}
