/*
 * Pop-up menu tree: the open menu paints its ancestors first and then its own box, so submenus
 * cascade over their parents. Screen keeps the open menu and passes keys to it. key either opens a
 * child, steps back to the parent, or closes every menu and passes the chosen index with this
 * menu's id to the midlet.
 */
package unnamed;

import elnenor.ElneNor;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A menu; items with a submenu open it, the others go to menuCommandAction.
public class Menu extends View {

    /**
     * Shared counter behind id, so menus get ids 0, 1, 2, … in construction order.
     */
    private static int lastId;

    public int id;
    private String[] items;
    private Menu[] submenus;
    Menu parent;
    int selected;
    private ElneNor midlet;

    public Menu(String[] items,Screen screen,ElneNor midlet){
        super(screen);
        this.items=items;
        this.midlet=midlet;
        submenus=new Menu[items.length];
        id=lastId++;
    }

    public void setSubmenu(Menu submenu,int position){
        submenus[position]=submenu;
        // Linking both ways lets LEFT and Screen's back key walk up through parent; the filled
        // slot also adds " >" to the item.
        submenu.parent=this;
    }

    public void paint(Graphics g,int w,int h){
        int level=0;
        for(Menu m=parent;m!=null;m=m.parent)
            level++;
        if(parent!=null)
            parent.paint(g,w,h);
        Font font=Font.getDefaultFont();
        int fh=font.getHeight(),mw=0;
        for(int n=0;n<items.length;n++)
            mw=Math.max(mw,font.stringWidth(items[n])+12);
        // The box moves 12 pixels right and 6 up per level but stays on screen. Example: depth 1,
        // three items of height 15, h=300 gives y=300-45-2-6=247.
        int x=Math.min(level*12,Math.max(0,w-mw)),y=Math.max(0,h-items.length*fh-2-level*6);
        g.setColor(0xE0E0FF);
        g.fillRect(x,y,mw,items.length*fh+2);
        g.setColor(0);
        g.drawRect(x,y,mw-1,items.length*fh+1);
        for(int n=0;n<items.length;n++){
            if(n==selected){
                g.setColor(0x000080);
                g.fillRect(x+1,y+1+n*fh,mw-2,fh);
                g.setColor(0xFFFFFF);
            }else{
                g.setColor(0);
            }
            g.drawString(items[n]+(submenus[n]!=null?" >":""),x+4,y+1+n*fh,Graphics.TOP|Graphics.LEFT);
        }
    }

    public void key(int action,int keyCode){
        if(action==Canvas.UP){
            // Wraps around; items must not be empty. Example: selected 0 with 3 items gives
            // (0+3-1)%3=2.
            selected=(selected+items.length-1)%items.length;
        }else if(action==Canvas.DOWN){
            selected=(selected+1)%items.length;
        }else if(action==Canvas.FIRE||action==Canvas.RIGHT){
            if(submenus[selected]!=null){
                // Every opened submenu starts on its first item.
                submenus[selected].selected=0;
                screen.showMenu(submenus[selected]);
            }else{
                // Menus close before the command runs, so the command can open its own screen or
                // menu.
                screen.showMenu(null);
                midlet.menuCommandAction(selected,id);
            }
        }else if(action==Canvas.LEFT){
            screen.showMenu(parent);
        }
        screen.repaint();
    }
}
