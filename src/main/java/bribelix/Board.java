/*
 * Draws the guessing screen and turns digit keys into guesses, reading and writing the game state
 * held in static fields of in2it. A digit from 1 to in2it.imax sets the choice and enables the
 * Ticker, which spins the shown face while the key is held. Releasing the key stops it, reveals
 * the face drawn beforehand in in2it.bone, and scores a hit or a miss.
 */
package bribelix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Board extends Canvas {

    private static Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public void paint(Graphics g) 
    {       
        g.setFont(fnt);
        int hf=g.getFont().getHeight();
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x14 * 65536 + 0xA4 * 256 + 100);

        g.drawString("Шанс "+Integer.toString(100/in2it.imax)+"%"+" (1 из "+Integer.toString(in2it.imax)+")",5,0,Graphics.LEFT|Graphics.TOP);
        g.drawString("Выбор",getWidth()/4, hf, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Кость", getWidth()*3/4, hf, Graphics.HCENTER | Graphics.TOP);

        g.drawImage(in2it.dices[in2it.numb], getWidth()*3/4,hf*2+2,Graphics.HCENTER | Graphics.TOP);
        g.drawImage(in2it.dices[in2it.choice], getWidth()/4, hf*2+2, Graphics.HCENTER | Graphics.TOP);

        g.drawString("Угадано:" + Integer.toString(in2it.got) + " из " + Integer.toString(in2it.got+in2it.mist), 5, hf * 2 + 24, Graphics.LEFT | Graphics.TOP);
        g.drawString("Ошибок:" + Integer.toString(in2it.mist), 5, hf * 3 + 24, Graphics.LEFT | Graphics.TOP);

        if ((in2it.got + in2it.mist)>0) {
             // Runs only after at least one round, so the divisor is nonzero; the 100L widens the
             // product to long so got*100 cannot overflow an int. Example: 7 hits out of 10 gives
             // 70.
             int pers=(int)(in2it.got*100L/(in2it.got + in2it.mist));
             g.drawString("Соотношение:" + Integer.toString(pers)+"%", 5, hf * 4 + 24, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void keyPressed(int keyCode) {
        // Digit keys '1'..'9' map to 1..9, and any other key code falls outside the accepted
        // range. The choice is zero-based so it can index dices, so key '3' gives 2.
        keyCode=keyCode-'0';
        if ((keyCode>=1) && (keyCode<=in2it.imax)) {
            in2it.ticker.enable = true;
            in2it.choice=(byte)(keyCode-1);
            repaint();
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (in2it.ticker.enable) {
            in2it.ticker.enable=false;
            in2it.numb=in2it.bone;
            if (in2it.bone==in2it.choice) { in2it.got++;} else {in2it.mist++;}
            repaint();
            in2it.bone=in2it.Drop(in2it.imax);
        }
    }

    protected void keyRepeated(int keyCode) {
    }
}
