package bribelix;

import java.util.TimerTask;

//ЧЕРЕЗ ТАЙМЕР КОСТЬ "КРУТИТСЯ" И ИГРОК НЕ ЗНАЕТ КАКОЕ ЧИСЛО БУДЕТ ВЫПАДАТЬ
public class Ticker extends TimerTask {

    public boolean enable = false;

    /**
     * Every 200 ms, while a digit is held and the board is visible, shows a random face out of all
     * six, whatever imax is.
     */
    public final void run() {
        // Board.keyReleased holds the same lock, so a release cannot come between the check and
        // the write.
        synchronized (in2it.canv) {
            if ((enable) && (in2it.canv.isShown())) {
                in2it.numb = in2it.Drop((byte) 6);
                in2it.canv.repaint();

            }
        }
    }
}
