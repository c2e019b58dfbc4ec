import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The background music. An instance wraps one Player; the static methods act on the current one,
 * GameMIDlet.midPlayer. musicOn is the music setting: play and resume start nothing while it is
 * off.
 */
public class MidiPlayer {
    public static boolean musicOn = true;
    public Player player;

    /** Closes the current music first; loopCount -1 loops for ever. */
    public MidiPlayer(String resource, String type, int loopCount) throws IOException, MediaException {
        close();
        player = Manager.createPlayer(getClass().getResourceAsStream(resource), type);
        player.realize();
        player.setLoopCount(loopCount);
    }

    public static void play() throws MediaException {
        if (musicOn)
            GameMIDlet.midPlayer.player.start();
    }

    /** Stops and frees the current music. */
    public static void close() {
        if (GameMIDlet.midPlayer == null)
            return;
        GameMIDlet.midPlayer.player.close();
        GameMIDlet.midPlayer = null;
    }

    /** Halts the music while the program is suspended. */
    public static void pause() throws MediaException {
        GameMIDlet.midPlayer.player.stop();
    }

    /** Goes on with the music after a suspend. */
    public static void resume() throws MediaException {
        play();
    }
}
