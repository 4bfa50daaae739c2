/*
 * Sizes the video view's height from its width when a ratio is set. It plays a URI with the view
 * fully transparent until the player reports its first rendered frame, then fades alpha to 1 after
 * the given delay. setLoop must be called before the player is prepared, because the prepared
 * listener reads the flag at that moment.
 */
package com.privolor.keyboard.theme;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView of a fixed width/height ratio that stays hidden behind a "curtain" until its first frame,
 * then fades in.
 */
public class CurtainVideoView extends VideoView {

    private float sizeRatio;
    private boolean loop;

    public CurtainVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
        requestLayout();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Plays {@code uri} from {@code startMillis}, revealed after {@code revealDelayMillis}. */
    public void startVideo(Uri uri, int startMillis, int revealDelayMillis) {
        setAlpha(0f);
        setOnPreparedListener(mp -> {
            mp.setLooping(loop);
            mp.setOnInfoListener((player, what, extra) -> {
                if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The delay counts from the first rendered frame, not from the startVideo
                    // call.
                    animate().alpha(1f).setStartDelay(revealDelayMillis).start();
                }
                return false;
            });
        });
        setVideoURI(uri);
        seekTo(startMillis);
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizeRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width times the ratio: width 1080 and ratio 0.5625 give 607.5, which rounds to
        // 608. A ratio of 0 or less keeps VideoView's own measuring.
        setMeasuredDimension(width, Math.round(width * sizeRatio));
    }
}
