package com.galmefen.piano.keyboard.exoplayer

import android.net.Uri
import com.galmefen.piano.keyboard.PAApp
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.MimeTypes

/**
 * The app's ExoPlayer media sources (the collapsed `t_2.e`): one data-source factory for local
 * files and the resource server, and task audio with its side-loaded subtitles.
 */
object MediaSourceFactory {

    /** Reads file, asset and http(s) uris alike. */
    fun dataSourceFactory(): DataSource.Factory =
        DefaultDataSource.Factory(PAApp.component.appHolder.app)

    /**
     * The media at [uri] (a bare relative name, as the onboarding's and the paywall's local media, is the
     * app's asset of that name); with a [subtitleUri] its subtitles (WebVTT for a .vtt file, SubRip
     * otherwise) are merged in as a text track.
     */
    fun create(uri: Uri, subtitleUri: Uri?): BaseMediaSource {
        val factory = dataSourceFactory()
        val media = ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(
            if (uri.scheme == null && uri.path?.startsWith("/") == false) Uri.parse("asset:///$uri") else uri))
        subtitleUri ?: return media
        val mimeType = if (subtitleUri.toString().endsWith(".vtt")) MimeTypes.TEXT_VTT else MimeTypes.APPLICATION_SUBRIP
        val subtitle = MediaItem.SubtitleConfiguration.Builder(subtitleUri)
            .setMimeType(mimeType)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
        val subtitles = SingleSampleMediaSource.Factory(factory).createMediaSource(subtitle, C.TIME_UNSET)
        return MergingMediaSource(media, subtitles)
    }
}
