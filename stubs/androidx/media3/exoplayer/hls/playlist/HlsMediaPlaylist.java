/* Stand-in for media3's HLS media playlist (media3-exoplayer-hls is not served; see HlsPlaylistParserFactory). */
package androidx.media3.exoplayer.hls.playlist;

public abstract class HlsMediaPlaylist extends HlsPlaylist {
}
