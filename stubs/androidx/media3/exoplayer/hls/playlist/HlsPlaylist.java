/* Stand-in for media3's HLS playlist (media3-exoplayer-hls is not served; see HlsPlaylistParserFactory). */
package androidx.media3.exoplayer.hls.playlist;

import androidx.media3.exoplayer.offline.FilterableManifest;

public abstract class HlsPlaylist implements FilterableManifest<HlsPlaylist> {
}
