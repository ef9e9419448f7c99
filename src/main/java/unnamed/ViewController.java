/*
 * Holds up to two file panels and passes painting and keys to the active one; * flips between
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Holds the two panels and shows the active one; * switches.
public class ViewController extends View {

    public int active;
    FileView[] panels=new FileView[2];
    private int count;

    public ViewController(Screen screen){
        super(screen);
    }

    public void add(FileView panel){
        // Panels fill slots 0 and 1 in order; active assumes both exist.
        panels[count++]=panel;
    }

    public void paint(Graphics g,int w,int h){
        panels[active].paint(g,w,h);
    }

    public void key(int action,int keyCode){
        if(keyCode==Canvas.KEY_STAR){
            // Toggles 0 and 1.
            active=1-active;
            screen.repaint();
        }else{
            panels[active].key(action,keyCode);
        }
    }
}
