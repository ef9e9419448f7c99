/*
 * Canvas that composes the whole picture: the current part, its progress overlay, the open menu
 * and a bottom bar with soft-key labels. In landscape it paints everything into an offscreen image
 * with swapped sides and draws it turned 90 degrees. Key presses go first to soft-key handling,
 * then to the open menu, then to the part, with arrows remapped in landscape.
 */
package unnamed;

import elnenor.ElneNor;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One screen: the part shown, its menus and a bottom bar with the soft-key labels.
public class Screen extends Canvas {

    public Menu menu;
    public View view;
    Menu openMenu;
    private ElneNor midlet;
    /**
     * The Canvas itself is always in full-screen mode. fullScreen only hides the bar.
     */
    private boolean landscape;
    private boolean fullScreen;
    private Image turned;

    public Screen(ElneNor midlet,boolean landscape){
        setFullScreenMode(true);
        this.midlet=midlet;
        this.landscape=landscape;
    }

    public void show(View part){
        view=part;
        repaint();
    }

    public void showMenu(Menu menu){
        openMenu=menu;
        repaint();
    }

    public void setLandscape(boolean landscape){
        this.landscape=landscape;
        // Drops the turned image so the next paint builds one for the new orientation.
        turned=null;
        repaint();
    }

    public boolean isFullScreen(){
        return fullScreen;
    }

    public void toggleFullScreen(){
        fullScreen=!fullScreen;
        repaint();
    }

    // Width that parts are painted in.
    public int width(){
        // Parts are painted with the sides swapped in landscape; TextEditor wraps its lines to
        // this width.
        return landscape?getHeight():getWidth();
    }

    protected void paint(Graphics g){
        int w=getWidth(),h=getHeight();
        if(landscape){
            // Painted turned: the part's top is the screen's right side.
            if(turned==null||turned.getWidth()!=h)
                turned=Image.createImage(h,w);
            paint(turned.getGraphics(),h,w);
            g.drawRegion(turned,0,0,h,w,Sprite.TRANS_ROT90,0,0,Graphics.TOP|Graphics.LEFT);
        }else{
            paint(g,w,h);
        }
    }

    private void paint(Graphics g,int w,int h){
        Font font=Font.getDefaultFont();
        // Bar is one font line plus 2 pixels, or 0 when the bar is hidden.
        int bar=fullScreen?0:font.getHeight()+2;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,w,h);
        if(view!=null){
            // The part cannot draw over the bar.
            g.setClip(0,0,w,h-bar);
            view.paint(g,w,h-bar);
            // The part may change the font (TextEditor sets its own), so it is set again for the
            // overlay and menus.
            g.setFont(font);
            if(view.progress!=null)
                view.progress.paint(g,w,h-bar);
        }
        if(openMenu!=null)
            openMenu.paint(g,w,h-bar);
        g.setClip(0,0,w,h);
        if(bar>0){
            g.setColor(0x000080);
            g.fillRect(0,h-bar,w,bar);
            g.setColor(0xFFFFFF);
            g.drawString("Menu",2,h-1,Graphics.LEFT|Graphics.BOTTOM);
            // Progress takes precedence: while it shows, the back key cancels instead of closing a
            // menu.
            String right=view!=null&&view.progress!=null?"Batal":openMenu!=null?"Kembali":"";
            g.drawString(right,w-2,h-1,Graphics.RIGHT|Graphics.BOTTOM);
        }
    }

    protected void keyPressed(int keyCode){
        if(keyCode==-6){
            if(openMenu==null){
                // Opens the top menu on its first item, and does nothing while any menu is open.
                menu.selected=0;
                showMenu(menu);
            }
        }else if(keyCode==-7){
            if(view!=null&&view.progress!=null)
                midlet.progressBarCancel();
            else if(openMenu!=null)
                showMenu(openMenu.parent);
        }else{
            int action=0;
            try{
                action=getGameAction(keyCode);
            }catch(IllegalArgumentException e){}
            if(landscape){
                // Arrows turn with the picture.
                if(action==RIGHT)
                    action=UP;
                else if(action==LEFT)
                    action=DOWN;
                else if(action==UP)
                    action=LEFT;
                else if(action==DOWN)
                    action=RIGHT;
            }
            // An open menu takes the arrows, so the part behind it does not move.
            if(openMenu!=null)
                openMenu.key(action,keyCode);
            else if(view!=null)
                view.key(action,keyCode);
        }
    }
}
