/*
 * install must run before the app creates any player, since only players made after the create
 * listener is set are added to players; describe then reads each one's shadow state.
 */
package stubs;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the TV's media decoder, under Robolectric's media player shadow: every source the
 * app opens is a one-minute video that takes a quarter of a second to prepare and draws its first
 * frame as it starts (MEDIA_INFO_VIDEO_RENDERING_START). The TV keeps the players made, to tell
 * their state.
 */
public final class TvMedia {
    public static final int DURATION_MS = 60_000;
    public static final List<MediaPlayer> players = new ArrayList<>();

    private TvMedia() {}

    public static void install() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION_MS, 250);
            info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // A new player plays at full volume, as Android's do; the shadow's would start at 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            player.setVolume(1f, 1f);
            players.add(player);
        });
    }

    /** Each player that is not released: its state and position, and whether it is muted. */
    public static List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.END) continue;
            lines.add("(player: " + shadow.getState() + " at " + shadow.getCurrentPositionRaw() + " of " + DURATION_MS + " ms"
                    + (shadow.getLeftVolume() == 0f ? ", muted)" : ")"));
        }
        return lines;
    }
}
