/*
 * A MediaPlayer info listener that runs a stored action once the player reports that video
 * rendering has started, unless the Player held in first is set to ignore info events.
 */
package unnamed;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function0;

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
        // Kind 0 casts the action to DismissAction before calling it; every other kind calls it as
        // a plain Function0, with the same condition.
        switch (kind) {
            case 0:
                Player playerHolder = (Player) holder;
                DismissAction dismissAction = (DismissAction) action;
                if (!playerHolder.ignoringInfo && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    dismissAction.invoke();
                }
                break;
            default:
                Player videoHolder = (Player) holder;
                if (!videoHolder.ignoringInfo && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    action.invoke();
                }
                break;
        }
        // Returning false tells MediaPlayer the info event was not handled here.
        return false;
    }
}
