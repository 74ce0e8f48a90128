/*
 * Plays the in2it MIDlet through MicroEmulator's headless host and checks results by reading the
 * MIDlet's static fields directly. start boots the emulator once. The helpers poll with waitFor,
 * find a command by its label on the current screen and fire it through DisplayAccess, and send
 * key press and release pairs. Every test shares one running MIDlet, so score and face count carry
 * over from one test to the next.
 */
package bribelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays the game as MicroEmulator's headless host runs it. The tests run in name order, in one
 * emulator: the pause test goes last, as the cancelled timer stays so.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        // Set before the host starts, so AWT never needs a real display.
        System.setProperty("java.awt.headless", "true");
        // Keeps record stores in memory and loads the MIDlet with the test's own class loader, so
        // the test reads the same static fields the game writes.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "bribelix.in2it"});
        // The MIDlet starts on another thread, so the tests may begin only once its canvas is
        // showing.
        waitFor(() -> display() != null && display().getCurrent() == in2it.canv);
    }

    static DisplayAccess display() {
        // Gives null until the MIDlet access is registered, so a waitFor condition can call this
        // before startup finishes.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 150 times at 20 ms, about three seconds, then checks once more so a timeout
        // fails the test.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Command find(String label) {
        // Yields null when no command has the label, which lets command keep waiting for the right
        // screen.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Waits for the screen that has the command, then gives it as the host does. */
    static void command(String label) throws InterruptedException {
        waitFor(() -> find(label) != null);
        display().commandAction(find(label), display().getCurrent());
    }

    static TextField field() throws InterruptedException {
        waitFor(() -> display().getCurrent() instanceof Form);
        // Takes the settings form's first item to be the face-count field.
        return (TextField) ((Form) display().getCurrent()).get(0);
    }

    static int played() {
        return in2it.got + in2it.mist;
    }

    static void round(int key) throws InterruptedException {
        int before = played();
        display().keyPressed(key);
        display().keyReleased(key);
        // A round counts as finished once got plus mist has risen by exactly one.
        waitFor(() -> played() == before + 1);
    }

    @Test
    public void a_start() {
        assertEquals(in2it.canv, display().getCurrent());
        assertEquals(2, in2it.imax);
        assertEquals(0, in2it.got);
        assertEquals(0, in2it.mist);
        for (int i = 0; i < 6; i++) {
            assertTrue(in2it.dices[i] != null);
        }
    }

    @Test
    public void b_round() throws Exception {
        byte bone = in2it.bone;
        int got = in2it.got, before = played();
        display().keyPressed(Canvas.KEY_NUM2);
        // While held, the revealed face spins over all six faces, beyond the two in play.
        waitFor(() -> in2it.choice == 1 && in2it.numb >= 2);
        display().keyReleased(Canvas.KEY_NUM2);
        waitFor(() -> played() == before + 1);
        // On release the revealed face settles on the bone drawn before the round.
        assertEquals(bone, in2it.numb);
        // Key 2 picked choice 1, so a hit is scored only when the bone was 1.
        assertEquals(got + (bone == 1 ? 1 : 0), in2it.got);

        display().keyPressed(Canvas.KEY_NUM0);
        display().keyReleased(Canvas.KEY_NUM0);
        display().keyPressed(Canvas.KEY_NUM3);
        display().keyReleased(Canvas.KEY_NUM3);
        // With two faces in play, keys 0 and 3 lie outside the choices, so after the wait no round
        // has been added and choice is unchanged.
        Thread.sleep(300);
        assertEquals(1, in2it.choice);
        assertEquals(before + 1, played());
    }

    @Test
    public void c_settings() throws Exception {
        round(Canvas.KEY_NUM1);
        // Pairs of typed text and the value kept: 9 is clamped to 6, while 0 and empty text fall
        // back to 2.
        String[][] cases = {{"4", "4"}, {"9", "6"}, {"0", "2"}, {"", "2"}};
        String shown = "2";
        for (String[] c : cases) {
            command("Настройки");
            TextField max = field();
            assertEquals("Настройки", ((Form) display().getCurrent()).getTitle());
            assertEquals(shown, max.getString());
            max.setString(c[0]);
            command("Играть");
            assertEquals(c[1], max.getString());
            assertEquals(Byte.parseByte(c[1]), in2it.imax);
            // Saving settings also clears the score.
            assertEquals(0, played());
            shown = c[1];
        }
    }

    @Test
    public void d_reset() throws Exception {
        round(Canvas.KEY_NUM1);
        command("Обнулить");
        assertEquals(0, played());
    }

    @Test
    public void e_boardHidesTheNextFace() throws Exception {
        boolean differs = false;
        // A single draw may match by chance, so up to 30 fresh boards are tried.
        for (int i = 0; i < 30 && !differs; i++) {
            command("Настройки");
            command("Играть");
            differs = in2it.numb != in2it.bone;
        }
        assertTrue(differs);
    }

    @Test
    public void f_exitAndNextStart() throws Exception {
        command("Настройки");
        field().setString("3");
        command("Играть");
        round(Canvas.KEY_NUM1);
        round(Canvas.KEY_NUM3);
        int got = in2it.got, mist = in2it.mist;
        command("Настройки");
        command("Exit");
        // Overwrites the fields so that the later asserts prove the values were reloaded at start,
        // not left over.
        in2it.imax = 6;
        in2it.got = 0;
        in2it.mist = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Three faces come back from the setting saved before the exit.
        waitFor(() -> in2it.imax == 3 && display().getCurrent() == in2it.canv);
        assertEquals(got, in2it.got);
        assertEquals(mist, in2it.mist);
    }

    @Test
    public void g_pause() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        int before = played();
        display().keyPressed(Canvas.KEY_NUM1);
        waitFor(() -> in2it.ticker.enable);
        byte shown = in2it.numb;
        Thread.sleep(1000);
        // While paused the face does not spin, even with the ticker enabled.
        assertEquals(shown, in2it.numb);
        display().keyReleased(Canvas.KEY_NUM1);
        waitFor(() -> played() == before + 1);
    }
}
