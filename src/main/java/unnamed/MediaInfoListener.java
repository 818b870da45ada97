package unnamed;

import android.media.MediaPlayer;

/**
 * Reacts to the rendering-start event unless the holder is ignoring info. Both kinds behave alike
 * and differ only in the types they cast to.
 */
public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final byte kind;
    public final Object first;
    public final Releasable second;

    public MediaInfoListener(Object first, Releasable second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        byte kind = this.kind;
        Releasable action = this.second;
        Object holder = this.first;
        switch (kind) {
            case 0:
                PlayerHolder playerHolder = (PlayerHolder) holder;
                DismissAction dismissAction = (DismissAction) action;
                // 3: video rendering started
                if (!playerHolder.ignoringInfo && what == 3) {
                    dismissAction.invoke();
                }
                break;
            default:
                VideoHolder videoHolder = (VideoHolder) holder;
                RenderStartAction renderStartAction = (RenderStartAction) action;
                if (!videoHolder.ignoringInfo && what == 3) {
                    renderStartAction.invoke();
                }
                break;
        }
        // Returning false tells MediaPlayer the event was not handled.
        return false;
    }
}
