package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Holds the two panels and shows the active one; * switches.
public class x extends View {

    public int a_3;
    z[] panels=new z[2];
    private int count;

    public x(Screen screen){
        super(screen);
    }

    public void a(z panel){
        panels[count++]=panel;
    }

    public void paint(Graphics g,int w,int h){
        panels[a_3].paint(g,w,h);
    }

    public void key(int action,int keyCode){
        if(keyCode==Canvas.KEY_STAR){
            a_3=1-a_3;
            screen.repaint();
        }else{
            panels[a_3].key(action,keyCode);
        }
    }
}
