import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// The target phone in the tests: MicroEmulator without a window starts the MIDlet from the game jar
// with the device profile of device/htfm, as its launcher does. The game's own thread loads the
// resources; then the test takes over the frames (paint, as the game loop does) and gives the keys.
// Each start loads the game classes anew, so their fields are read by name.
public class Phone
{
    /**
     * key codes as they are given to keyPressed and keyReleased
     */
    public static final int FIRE = -1, BACK = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

    public MIDlet midlet;
    public Class game;
    public Object canvas;
    /**
     * the off-screen image every frame paints to; pixel reads from it
     */
    public Image screen = Image.createImage(132, 176);
    public Graphics g = screen.getGraphics();

    // starts the game from the jar and lets its own thread load the resources
    public static Phone start(boolean keepRecords) throws Exception
    {
        Phone phone = launch(keepRecords);
        // screen -21 lasts while the resources load; waits up to about 10 seconds
        for (int i = 0; i < 500 && phone.i("screen") == -21; i++)
            Thread.sleep(20);
        phone.stopLoop();
        return phone;
    }

    // starts the game from the jar, which goes on loading; a new phone has an empty record store
    public static Phone launch(boolean keepRecords) throws Exception
    {
        File home = new File(System.getProperty("user.home"));
        // deletes the whole tree under user.home, so the phone starts from an empty record store
        if (!keepRecords)
            delete(home);
        home.mkdirs();

        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        // held in an array so that the anonymous context can pass itself to J2SEDeviceDisplay,
        // which is made on first use
        final EmulatorContext[] context = new EmulatorContext[1];
        context[0] = new EmulatorContext()
        {
            DeviceDisplay deviceDisplay;

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay()
            {
                if (deviceDisplay == null)
                    deviceDisplay = new J2SEDeviceDisplay(context[0]);
                return deviceDisplay;
            }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name)
            {
                // resources come through the MIDlet's class, so they are read from the game jar
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // platform requests are always refused
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context[0]);
        List args = new ArrayList();
        args.add("--device");
        args.add("htfm/device.xml");
        args.add(new File(System.getProperty("game.jar")).getAbsolutePath());
        emulator.initParams(args, null, J2SEDevice.class);
        emulator.initMIDlet(true);

        Phone phone = new Phone();
        phone.midlet = MIDletBridge.getCurrentMIDlet();
        // loaded through the MIDlet's own class loader; the same name on the test class path would
        // be a different class with other fields
        phone.game = phone.midlet.getClass().getClassLoader().loadClass("GameCanvas");
        phone.canvas = phone.midlet.getClass().getField("game").get(null);
        return phone;
    }

    // stops the game's own loop, so that the test draws each frame
    public void stopLoop() throws Exception
    {
        Thread loop = (Thread) get("midletThread");
        call("stopGame");
        // the thread is null if the loop never started; the join waits at most 5 seconds
        if (loop != null)
            loop.join(5000);
        ((Canvas) canvas).serviceRepaints();
    }

    // one frame of the game loop
    public void frame() throws Exception
    {
        // a paint still running on another thread would share the game's state with this one
        if (i("isRendering") == 1)
            throw new IllegalStateException("a frame is being drawn elsewhere");
        canvas.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(canvas, new Object[] {g});
        set("frameCounter", new Integer(i("frameCounter") >= 1000 ? 0 : i("frameCounter") + 1));
    }

    public void frames(int n) throws Exception
    {
        for (int k = 0; k < n; k++)
            frame();
    }

    // draws frames until the screen is reached, at most n, and one frame of it with no key held
    public boolean until(int screen, int n) throws Exception
    {
        for (int k = 0; k < n && i("screen") != screen; k++)
            frame();
        if (i("screen") != screen)
            return false;
        // one more frame on the reached screen, with no key down
        frame();
        return true;
    }

    public void down(int keyCode) throws Exception
    {
        canvas.getClass().getMethod("keyPressed", new Class[] {int.class}).invoke(canvas, new Object[] {new Integer(keyCode)});
    }

    public void up(int keyCode) throws Exception
    {
        canvas.getClass().getMethod("keyReleased", new Class[] {int.class}).invoke(canvas, new Object[] {new Integer(keyCode)});
    }

    // a key held for one frame
    public void press(int keyCode) throws Exception
    {
        // the key is down for one frame and up for the next, so the game sees the press and the
        // release in frames of their own
        down(keyCode);
        frame();
        up(keyCode);
        frame();
    }

    // one throw from the start line: a key starts the run, a second key is pressed when the friend
    // will be 'late' pixels past the start of the launch window as the launch comes due (negative: before it);
    // frames run until the result shows or the friend has slid down the distance sign
    public static final int IN_TIME = 16, LATE = 48;
    /**
     * the timing for a hit depends on the friend, HIT[3] being earlier than the others
     */
    public static final int[] HIT = {32, 32, 32, 8};

    public void launch(int late) throws Exception
    {
        press(FIRE);
        // phase 1 is the run; at most 300 frames
        for (int k = 0; k < 300 && i("phase") == 1; k++)
        {
            // x + 5 * vx is where the friend will be five frames on; late << 12 puts pixels into
            // the scale of x, as in RulesTest where -226 << 12 is set
            if (i("cntFly") == 0 && i("x") + 5 * i("vx") >= 466944 + (late << 12))
                down(FIRE);
            frame();
            up(FIRE);
        }
        // flight in phase 2, then phase 3 frames until y reaches the bound; at most 300 frames
        for (int k = 0; k < 300 && (i("phase") == 2 || i("phase") == 3 && i("y") < 606208); k++)
            frame();
    }

    public Object get(String name) throws Exception
    {
        return game.getField(name).get(null);
    }

    public int i(String name) throws Exception
    {
        Object v = get(name);
        // boolean fields read as 1 or 0
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    // the colour of a pixel on the screen
    public int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // the alpha byte is dropped, so colours compare as 0xRRGGBB
        return rgb[0] & 0xffffff;
    }

    // the five letters of a high-score name, from its place in saveData
    public String name(int from) throws Exception
    {
        // ISO-8859-1 gives one char per byte
        return new String((byte[]) get("saveData"), from, 5, "ISO-8859-1");
    }

    public int at(String name, int index) throws Exception
    {
        return ((Number) Array.get(get(name), index)).intValue();
    }

    public void set(String name, Object value) throws Exception
    {
        game.getField(name).set(null, value);
    }

    public Object call(String name) throws Exception
    {
        return call(name, new Class[0], new Object[0]);
    }

    public Object call(String name, Class[] types, Object[] args) throws Exception
    {
        return game.getMethod(name, types).invoke(null, args);
    }

    // starts a new phone and draws frames until the main menu
    public static Phone menu(boolean keepRecords) throws Exception
    {
        Phone phone = start(keepRecords);
        phone.until(0, 1000);
        return phone;
    }

    static void delete(File f)
    {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or one that is missing
        for (int k = 0; children != null && k < children.length; k++)
            delete(children[k]);
        f.delete();
    }
}
