package unnamed;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function0;

/**
 * Reacts to the rendering-start event unless the holder is ignoring info. Both kinds behave alike
 * and differ only in the types they cast to.
 */
public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final byte kind;
    public final Object first;
    public final Function0 second;

    public MediaInfoListener(Object first, Function0 second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        byte kind = this.kind;
        Function0 action = this.second;
        Object holder = this.first;
        switch (kind) {
            case 0:
                Player playerHolder = (Player) holder;
                DismissAction dismissAction = (DismissAction) action;
                // 3: video rendering started
                if (!playerHolder.ignoringInfo && what == 3) {
                    dismissAction.invoke();
                }
                break;
            default:
                Player videoHolder = (Player) holder;
                Function0 renderStartAction = (Function0) action;
                if (!videoHolder.ignoringInfo && what == 3) {
                    renderStartAction.invoke();
                }
                break;
        }
        // Returning false tells MediaPlayer the event was not handled.
        return false;
    }
}
