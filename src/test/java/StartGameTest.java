/*
 * Starts a game through the shared test base and checks the opening board: three players, all
 * registered as actors, with player 0 holding the chosen head and moving first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartGameTest extends GameTestBase {
    @Test
    public void newGamePutsThreePlayersOnTheBoardWithTheChosenHead() throws Exception {
        ScreenP00_Game game = newGame();
        assertEquals(3, ScreenP00_Game.players.length);
        // The highlighted head (slot 2) is the human, character id slot + 1.
        assertEquals(0, ScreenP00_Menu.headChoices[2]);
        assertEquals(3, ScreenP00_Game.players[0].characterId);
        for (int i = 0; i < 3; i++)
            assertTrue(ActorManager.actors.contains(ScreenP00_Game.players[i]));
        assertEquals(0, ScreenP00_Game.currentPlayer);
    }
}
