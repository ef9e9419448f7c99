/*
 * Overlay that a part shows while work runs. show installs it as parent.progress; Screen then
 * paints it over the part, labels the right soft key Batal and sends that key to the midlet's
 * cancel. The bar follows done/total, or shows kilobytes when the total is unknown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Progress drawn over a part.
public class ProgressView {

    public View parent;
    private boolean indeterminate;
    private String title="";
    private long done;
    private long total;

    public ProgressView(View parent){
        this.parent=parent;
    }

    public void setIndeterminate(boolean indeterminate){
        this.indeterminate=indeterminate;
    }

    public void show(String title,long done,long total){
        this.title=title;
        this.done=done;
        this.total=total;
        parent.progress=this;
        parent.screen.repaint();
    }

    public void hide(){
        // Only clears itself, so hiding an older progress leaves a newer one in place.
        if(parent.progress==this)
            parent.progress=null;
        parent.screen.repaint();
    }

    void paint(Graphics g,int w,int h){
        int fh=Font.getDefaultFont().getHeight();
        int y=h/2-fh;
        g.setColor(0xFFFFFF);
        g.fillRect(4,y-4,w-8,fh*2+8);
        g.setColor(0);
        g.drawRect(4,y-4,w-9,fh*2+7);
        g.drawString(title,w/2,y,Graphics.HCENTER|Graphics.TOP);
        if(indeterminate||total<=0){
            // Example: with total 0 and done 5000, this shows "4 Kb".
            g.drawString(indeterminate?"...":(done/1024)+" Kb",w/2,y+fh,Graphics.HCENTER|Graphics.TOP);
        }else{
            g.drawRect(8,y+fh+2,w-17,fh-5);
            // The product is a long because done is a long. Example: w=240, done=512, total=1024
            // gives 223*512/1024=111 pixels.
            g.fillRect(8,y+fh+2,(int)((w-17)*done/total),fh-5);
        }
    }
}
