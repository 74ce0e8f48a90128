/*
 * Runs the MIDlet life cycle, holds the game state that Board and Ticker share through static
 * fields, and keeps the options and score in a record store. The constructor starts the 200 ms
 * ticker and loads saved data. startApp loads the dice images, builds the options form once and
 * shows the board, and pauseApp cancels the timer. Every command first applies the options field,
 * and destroyApp saves imax, got and mist as one 9-byte record.
 */
package bribelix;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class in2it extends MIDlet implements CommandListener {

    private Command exitCommand,  startCommand, optionsCommand, resetCommand;
    private Display display;
    public static Image[] dices;
    private TextField txtmax;
    private RecordStore optionsStore;
    public static int got = 0;
    public static int mist = 0;
    public static byte numb = 0;      //последнее выпавшее
    public static byte choice = 0;   //выбор
    /**
     * Answer for the current round, drawn before the key is pressed and shown only on key release,
     * so the faces spun by the ticker never decide the round.
     */
    public static byte bone = 0;      //хранение попадания
    public static byte imax = 6;
    public static Timer timer;
    public static Ticker ticker;
//Random                            
    static Random rnd = new Random();
    
//Экраны
    public static Board canv = new Board();
    private Form Opt = new Form("Настройки");

    public in2it() {
        System.gc();

        display = Display.getDisplay(this);
        exitCommand = new Command("Exit", Command.SCREEN, 3);

        startCommand = new Command("Играть", Command.SCREEN, 2);
        optionsCommand = new Command("Настройки", Command.SCREEN, 2);
        resetCommand = new Command("Обнулить", Command.SCREEN, 2);

        ticker= new Ticker();
        timer=new Timer();
        // The ticker runs from construction. pauseApp cancels both the ticker and the timer, and
        // startApp starts new ones on resume.
        timer.schedule(ticker, 200, 200);
        Load();
    }

    public void startApp() {
        if (timer == null) {
            ticker = new Ticker();
            timer = new Timer();
            timer.schedule(ticker, 200, 200);
        }
        //Картинки игры
        try {
            // Index 0..5 holds faces 1..6, matching the zero-based values from Drop and the
            // board's key handling. A missing resource throws IOException, which skips the command
            // setup below.
            dices = new Image[6];
            for (int i = 0; i < 6; i++) {
                dices[i] = Image.createImage("/graph/Dice" + Integer.toString(i+1) + ".PNG");
            }

            // Size 1 and numeric input allow one digit only. ScanImax clamps it to 2..6.
            // A resume keeps the field appended at the first start.
            if (txtmax == null) {
                txtmax = new TextField("Макс число (2..6)", Integer.toString(imax), 1, TextField.NUMERIC);
                Opt.append(txtmax);
            }
                   
            Opt.addCommand(startCommand);
            Opt.addCommand(exitCommand);
            Opt.setCommandListener(this);
  
            canv.addCommand(optionsCommand);
            canv.addCommand(resetCommand);

            canv.setCommandListener(this);

        } catch (IOException x) {
            Opt.append("Ошибка");
        }
        GoBoard();
    }

    public void pauseApp() {
        ticker.cancel();
        timer.cancel();
        timer = null;
    }

    public void destroyApp(boolean unconditional) {
        ScanImax();
        Save();
    }

    public void commandAction(Command c, Displayable s) {
        // Runs before every command, so a changed maximum, and the score reset it brings, takes
        // effect whichever command is chosen.
        ScanImax();

        if (c == exitCommand) {
            // Called by hand because notifyDestroyed does not call destroyApp, and without it the
            // score would not be saved.
            destroyApp(false);
            notifyDestroyed();
        } else if (c == startCommand) {
            GoBoard();
        } else if (c == optionsCommand) {
            display.setCurrent(Opt);
        } else if (c == resetCommand) {
            NewSession();
            canv.repaint();
        }

    }

    public static byte Drop(byte mx) {        
        // The unsigned shift by 2 clears the sign bit, giving 0..2^30-1, so the remainder lies in
        // 0..mx-1. Example: nextInt -1 becomes 1073741823, and modulo 6 gives 3. mx must be
        // positive.
        return (byte)((rnd.nextInt()>>>2)%mx);
    }

    protected void GoBoard() {
        // bone is the hidden answer for the first round, while numb only sets the face shown until
        // the first key release.
        bone= Drop(imax);
        numb = Drop(imax);
        display.setCurrent(canv);
    }

    //Загрузка параметров из RMS
    private void Load() {
        try {
            optionsStore = RecordStore.openRecordStore("in2it", true);
            //достаем параметры
            try {
                // Record 1 holds imax followed by got and mist as little-endian 4-byte integers,
                // and a record of any other length leaves the defaults. A missing record 1 throws,
                // which ends in the inner catch and sets imax to 2.
                byte[] options = optionsStore.getRecord(1);
                if (options.length==9) {
                    imax = options[0];
                    // utoint masks each byte to 0..255 so its sign does not spread. For example,
                    // bytes 0x2C, 0x01, 0, 0 give 44 + 256 = 300.
                    got = (utoint(options[1]) +
                           utoint(options[2])*256 +
                           utoint(options[3])*256*256 +
                           utoint(options[4])*256*256*256);
                    mist=(utoint(options[5]) +
                           utoint(options[6])*256 +
                           utoint(options[7])*256*256 +
                           utoint(options[8])*256*256*256);
                }
            } catch (RecordStoreException ex) {
                imax=2;
            }
        } catch (RecordStoreException ex) {
            optionsStore = null;
        }
    }

    private void Save() {
        if (optionsStore != null) {
            byte[] options = new byte[9];
                options[0] = imax;
                options[1] = (byte)got;
                options[2] = (byte)(got >>> 8);
                options[3] = (byte)(got >>> 16);
                options[4] = (byte)(got >>> 24);
                options[5] = (byte)(mist);
                options[6] = (byte)(mist >>> 8);
                options[7] = (byte)(mist >>> 16);
                options[8] = (byte)(mist >>> 24);

            try {
                optionsStore.setRecord(1, options, 0, options.length);
            } catch (InvalidRecordIDException ridex) {
                try {
                    optionsStore.addRecord(options, 0, options.length);
                } catch (RecordStoreException ex) {
                }
            } catch (RecordStoreException ex) {
            }

            try {
                optionsStore.closeRecordStore();
                optionsStore = null;
            } catch (RecordStoreException ex) {
            }
        }
    }

    public static int utoint(byte x) { return (x & 0xFF); }
    private void NewSession() {
        got = 0;
        mist = 0;
    }

    private void ScanImax() {        
        byte t;
        try {
            t = (byte) Integer.parseInt(txtmax.getString());
        } catch (NumberFormatException ex) {
            // пустое поле: оставляем текущее значение
            t = imax;
        }
        // Clamps to 2..6, so 9 becomes 6 and 0 or 1 becomes 2, and the field is then rewritten
        // with the clamped value.
        if (t > 6) {
            t = 6;
        }
        if (t < 2) {
            t = 2;
        }
        txtmax.setString(Integer.toString(t));
        // The score resets only when the maximum actually changes, so hits from one range are not
        // added to hits from another.
        if (t != imax) {
            imax = t;
            NewSession();
        }
    }
}
