/*
 * Plays a muted, looping video inside a scalable texture view. Each data-source call releases any
 * earlier MediaPlayer, builds a new one with a single inner listener for its callbacks, and starts
 * asynchronous preparation; playback begins in onPrepared. The player draws through a Surface
 * built from this view's SurfaceTexture, which may exist before or after the player. For that
 * reason attachSurface runs both after preparation starts and when the texture becomes available,
 * and whichever comes last connects the two. Video size reports feed the inherited content size
 * and scaling, and detaching from the window releases the player.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;

import java.io.IOException;

/**
 * VideoPlayerView is a {@link ScalableTextureView} capable of playing video
 */
public class VideoPlayerView extends ScalableTextureView implements TextureView.SurfaceTextureListener {
    private String tag = "SingleVideoPlayerView";
    /**
     * Current player, or null before any data source is set, after release, or after a failed
     * setDataSource; attachSurface and every callback read this field rather than their own
     * argument.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Surface last handed to the player, kept so the next attachSurface can release it once it has
     * been replaced.
     */
    private Surface surface;

    public VideoPlayerView(Context context) {
        super(context);
        // Every constructor ends here; this form has no attributes, so only style defaults are
        // read.
        applyAttributes(null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // In the layout editor nothing is read and no texture listener is registered.
        if (!isInEditMode()) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
            // Without a scale type name the default scale type stays
            String scaleType = typedArray.getString(R.styleable.VideoPlayerView_videoScaleType);
            if (scaleType != null) {
                // The attribute string goes to ScaleType.valueOf, so it has to spell a ScaleType
                // constant name exactly.
                setScaleType(ScaleType.valueOf(scaleType));
            }
            typedArray.recycle();
            // Goes through super because this class's own setSurfaceTextureListener ignores its
            // argument; without super the texture callbacks would never reach this view.
            super.setSurfaceTextureListener(this);
        }
    }

    /**
     * Set file path to the video. This enforces playback to start.
     *
     * @param path File path to a video which should be played.
     */
    public void setDataSource(String path) {
        Log.i(tag, "setDataSource, path " + path + ", this " + this);
        try {
            // Releasing first ensures that repeated calls never leave two players alive.
            releasePlayer();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // Used to listen to MediaPlayer callback and act upon them.
            MediaEventListener mediaEventListener = new MediaEventListener();
            mediaPlayer.setOnPreparedListener(mediaEventListener);
            mediaPlayer.setOnCompletionListener(mediaEventListener);
            mediaPlayer.setOnErrorListener(mediaEventListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaEventListener);
            mediaPlayer.setOnInfoListener(mediaEventListener);
            mediaPlayer.setDataSource(path);
            // Both channel volumes are zero, so the video always plays muted.
            mediaPlayer.setVolume(0, 0);
            // Returns at once; start happens later in onPrepared.
            mediaPlayer.prepareAsync();
            // Attaches now if the texture already exists; otherwise onSurfaceTextureAvailable does
            // it later.
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
            // The half-built player is released and the field becomes null, so attachSurface and
            // later calls find no player.
            releasePlayer();
        }
    }

    /**
     * Set file descriptor to the video. This enforces playback to start.
     *
     * @param afd   {@link android.content.res.AssetFileDescriptor} to a video which should be played.
     */
    public void setDataSource(AssetFileDescriptor afd) {
        try {
            releasePlayer();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // Used to listen to MediaPlayer callback and act upon them.
            MediaEventListener mediaEventListener = new MediaEventListener();
            mediaPlayer.setOnPreparedListener(mediaEventListener);
            mediaPlayer.setOnCompletionListener(mediaEventListener);
            mediaPlayer.setOnErrorListener(mediaEventListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaEventListener);
            mediaPlayer.setOnInfoListener(mediaEventListener);
            // Same steps as the path overload; the offset and length select the video bytes inside
            // the asset file.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.prepareAsync();
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Closes playback process and releases all the occupied resources
     */
    public void releasePlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        // Nulling the field makes a second call do nothing.
        mediaPlayer = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(tag, "onSurfaceTextureAvailable, width " + width + ", height " + height + ", this " + this);
        // Completes the connection when the data source was set before the texture existed.
        attachSurface();
    }

    /**
     * MediaPlayer requires Surface instance for rendering.
     * This method is responsible for attaching Surface instance to mediaPlayer.
     */
    private void attachSurface() {
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        // Waits until both exist. For example, if setDataSource runs before layout,
        // getSurfaceTexture returns null and nothing happens until the texture callback.
        if (mediaPlayer != null && surfaceTexture != null) {
            // The surface made for the previous call is released once the player has the new one.
            Surface previous = surface;
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            // The old surface is released only after setSurface, so the player is never left
            // pointing at a released surface.
            if (previous != null) previous.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(tag, "onSurfaceTextureDestroyed, surface " + surface);
        surface.release();
        // Returning false tells TextureView not to release the texture itself, which is why it is
        // released explicitly above.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public String toString() {
        // Short identity string used in the log lines above.
        return this.getClass().getSimpleName() + "@" + hashCode();
    }

    private PlaybackListener playbackListener;

    public void setPlayBackListener(VideoPlayerView.PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Receives onRenderingStart from onInfo when the player reports its first rendered video
     * frame.
     */
    public interface PlaybackListener {
        void onRenderingStart();
    }

    /**
     * Final and empty, so no caller can replace this view as its own texture listener.
     */
    @Override
    public final void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // We don't want user to be able to set surfaceTextureListener.
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback once the view leaves the window; a new setDataSource call is needed to
        // play again.
        releasePlayer();
    }

    /**
     * Used for listening MediaPlayer callbacks and acting on them.
     */
    class MediaEventListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts through the field, which setDataSource has already pointed at this same
            // player.
            mediaPlayer.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A zero dimension is ignored and the earlier content size is kept; a report of 1920
            // by 1080 stores both values and then reapplies scaling.
            if (width != 0 && height != 0) {
                setContentWidth(width);
                setContentHeight(height);
                applyVideoSize();
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Fires only for the rendering-start code, and only if a listener has been set.
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what && playbackListener != null)
                playbackListener.onRenderingStart();
            logInfo(what);
            // Returning false marks the info as not handled; it has already been logged.
            return false;
        }

        private void logInfo(int what) {
            // Codes not listed here are not logged.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.i(tag, "onInfo, MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.i(tag, "onInfo, MEDIA_INFO_BUFFERING_END");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.i(tag, "onInfo, MEDIA_INFO_BUFFERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.i(tag, "onInfo, MEDIA_INFO_METADATA_UPDATE");
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.i(tag, "onInfo, MEDIA_INFO_NOT_SEEKABLE");
                    break;
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    Log.i(tag, "onInfo, MEDIA_INFO_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.i(tag, "onInfo, MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.i(tag, "onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.i(tag, "onInfo, MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
                case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.i(tag, "onInfo, MEDIA_INFO_SUBTITLE_TIMED_OUT");
                    break;
            }
        }
    }
}
