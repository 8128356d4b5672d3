/*
 * Stand-in for media3's HLS playlist parser factory (media3-exoplayer-hls is not served): only
 * what app.work.MultiTypeHolder's merged copy of the library code uses. Nothing in the app plays
 * HLS through it.
 */
package androidx.media3.exoplayer.hls.playlist;

import androidx.media3.exoplayer.upstream.ParsingLoadable;

public interface HlsPlaylistParserFactory {
    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser();

    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist, HlsMediaPlaylist previousMediaPlaylist);
}
