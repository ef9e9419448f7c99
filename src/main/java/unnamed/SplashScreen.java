/*
 * Full-screen canvas that paints one text centred on white while the app starts.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The splash screen.
public class SplashScreen extends Canvas {

    private String text;

    public SplashScreen(String text){
        this.text=text;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g){
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0);
        g.drawString(text,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.BASELINE);
    }
}
