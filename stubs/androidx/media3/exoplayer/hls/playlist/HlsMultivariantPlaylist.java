/* Stand-in for media3's HLS multivariant playlist (media3-exoplayer-hls is not served; see HlsPlaylistParserFactory). */
package androidx.media3.exoplayer.hls.playlist;

public abstract class HlsMultivariantPlaylist extends HlsPlaylist {
}
