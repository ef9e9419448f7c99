package unnamed;

import javax.microedition.lcdui.Graphics;

// A part painted inside a screen (Screen).
public abstract class View {

    public Screen screen;
    // The progress drawn over this part, or null.
    public ProgressView progress;

    public View(Screen screen){
        this.screen=screen;
    }

    // Paints the part into a w x h area.
    public abstract void paint(Graphics g,int w,int h);

    // Takes a key press: its game action and its key code.
    public abstract void key(int action,int keyCode);
}
