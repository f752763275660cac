/*
 * Wraps one media player for a sound resource. The constructor picks a MIME type from the file
 * extension and then loads at once: it creates, realizes and prefetches the player, so the first
 * play starts quickly. After that, the other methods start, stop, rewind or release that single
 * player, and each of them catches its own exceptions.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {

    //type
    private String mimeType;
    //file
    private String resourceName;
    //player
    private Player player;

    public MidiPlayer(String filename) {
        resourceName = filename;

        // Create the mime type
        if (filename.endsWith(".amr")) {
            mimeType = "audio/amr";
        } else if (filename.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else if (filename.endsWith(".mid")) {
            mimeType = "audio/midi";
        }

        // load file
        load();
    }

    public final void load() {
        InputStream soundStream = new Object().getClass().getResourceAsStream(resourceName);
        try {
            player = Manager.createPlayer(soundStream, mimeType);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            // If createPlayer threw, player is still null and the stream is closed here; if
            // realize or prefetch failed, the stream stays with the created player.
            try {
                // no player took the stream
                if (player == null) {
                    soundStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void close() {
        try {
            player.stop();
            player.deallocate();
            player.close();
            // Afterwards the other methods meet a null player, so they do nothing and isPlaying
            // returns false until load() runs again.
            player = null;
        } catch (Exception e) {
        }
    }

    public final void play(int loop) {
        try {
            // A sound already playing is left running, and its loop count is not changed.
            if (player.getState() != player.STARTED) {
                player.setLoopCount(loop);
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            if (player.getState() == player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final boolean isPlaying() {
        try {
            if (player.getState() != player.STARTED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void restart() {
        try {
            if (player.getState() == player.STARTED) {
                player.stop();
            }
            // Rewinding first makes the sound play from the beginning, whether it was playing or
            // stopped part way.
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
        }
    }
}
