/*
 * Stand-in for ExoPlayer's RTMP extension (com.google.android.exoplayer:extension-rtmp is not
 * served here, and RTMP needs the native librtmp library). Its data sources fail to open with an
 * IOException that says so, which the player reports as a playback error.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    public RtmpDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return new UnsupportedRtmpDataSource();
    }

    private static final class UnsupportedRtmpDataSource extends BaseDataSource {

        private Uri uri;

        UnsupportedRtmpDataSource() {
            super(true);
        }

        /**
         * Always throws, while the library's RtmpDataSource opens the stream through librtmp here,
         * and its read then returns the stream's bytes rather than end of input.
         */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            throw new IOException("RTMP is not supported in this build (native librtmp missing): " + dataSpec.uri);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            return C.RESULT_END_OF_INPUT;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            uri = null;
        }
    }
}
