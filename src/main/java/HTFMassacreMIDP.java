/*
 * Creates the shared GameCanvas, then shows it and starts the game in startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HTFMassacreMIDP extends MIDlet {
	public static GameCanvas game;

	public HTFMassacreMIDP() {
		game = new GameCanvas(this, Display.getDisplay(this));
	}

	public final void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(game);
		game.startGame();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		// Screen 4 is marked paused and switched to screen -2 before scores are saved.
		if (GameCanvas.screen == 4) {
			GameCanvas.paused = true;
			GameCanvas.screen = -2;
		}
		if (GameCanvas.screen != -21) { // until loading ends, saveData holds defaults, not the saved data
			GameCanvas.saveScores();
		}
		GameCanvas.stopGame();
	}

	public final void quit() {
		// Saves and stops the game before telling the platform that the MIDlet has ended.
		this.destroyApp(false);
		notifyDestroyed();
	}
}
