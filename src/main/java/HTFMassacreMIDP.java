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
		if (GameCanvas.screenState == 4) {
			GameCanvas.skipIntro = true;
			GameCanvas.screenState = -2;
		}
		GameCanvas.saveScores();
		GameCanvas.stopGame();
	}

	public final void quit() {
		this.destroyApp(false);
		notifyDestroyed();
	}
}
