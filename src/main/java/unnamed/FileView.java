/*
 * Draws one panel's listing under a title row, keeps a focused entry, and turns key presses into
 * marks or calls back into the midlet. setList replaces the entries, selected gives what an action
 * should work on, and paint scrolls so the focused row stays in view.
 */
package unnamed;

import elnenor.ElneNor;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// One panel: a listing with a focused entry and marks.
public class FileView extends View {

    private ViewController owner;
    private ElneNor midlet;
    /**
     * Marks live in the entries' own flags, so a new listing starts with none.
     */
    FileEntry[] list=new FileEntry[0];
    private String path="";
    private int focus;
    private int top;

    public FileView(ViewController owner,ElneNor midlet){
        super(owner.screen);
        this.owner=owner;
        this.midlet=midlet;
    }

    public void setList(FileEntry[] list,String path){
        // A new folder starts at the top, while a relisting of the same one keeps the focus
        // clamped to the new length; an empty list clamps to 0.
        if(!path.equals(this.path))
            focus=0;
        this.list=list;
        this.path=path;
        focus=Math.max(0,Math.min(focus,list.length-1));
        screen.repaint();
    }

    public FileEntry focused(){
        return list.length==0?null:list[focus];
    }

    // The marked entries, or the focused one when none is marked.
    public FileEntry[] selected(){
        int n=0;
        for(int k=0;k<list.length;k++)
            if(list[k].hasFlag(FileEntry.MARKED))
                n++;
        if(n==0)
            return list.length==0?null:new FileEntry[]{list[focus]};
        FileEntry[] marked=new FileEntry[n];
        n=0;
        for(int k=0;k<list.length;k++)
            if(list[k].hasFlag(FileEntry.MARKED))
                marked[n++]=list[k];
        return marked;
    }

    public void markAll(boolean mark){
        for(int k=0;k<list.length;k++)
            list[k].setFlag(FileEntry.MARKED,mark);
        screen.repaint();
    }

    public void paint(Graphics g,int w,int h){
        Font font=Font.getDefaultFont();
        // One row goes to the title and at least one to entries: a 100-pixel view with 20-pixel
        // rows shows 4 entries.
        int fh=font.getHeight(),rows=Math.max(1,h/fh-1);
        // Scrolls just enough: with 4 rows, focus 6 and top 0, top becomes 3, so rows 3 to 6 show.
        if(focus<top)
            top=focus;
        else if(focus>=top+rows)
            top=focus-rows+1;
        g.setColor(0x000080);
        g.fillRect(0,0,w,fh);
        g.setColor(0xFFFFFF);
        g.drawString((owner.panels[0]==this?"1: ":"2: ")+path,2,0,Graphics.TOP|Graphics.LEFT);
        for(int k=top;k<list.length&&k<top+rows;k++){
            int y=(k-top+1)*fh;
            if(k==focus){
                g.setColor(0xC0C0FF);
                g.fillRect(0,y,w,fh);
            }
            g.setColor(list[k].hasFlag(FileEntry.MARKED)?0xC00000:0);
            g.drawString(list[k].name+(list[k].isFolder()?"/":""),4,y,Graphics.TOP|Graphics.LEFT);
        }
    }

    public void key(int action,int keyCode){
        if(keyCode==Canvas.KEY_POUND){
            if(list.length>0){
                // # toggles the mark and steps down, so repeated presses mark a run of entries.
                list[focus].setFlag(FileEntry.MARKED,!list[focus].hasFlag(FileEntry.MARKED));
                focus=Math.min(focus+1,list.length-1);
            }
        }else if(action==Canvas.UP&&focus>0){
            focus--;
        }else if(action==Canvas.DOWN&&focus<list.length-1){
            focus++;
        }else if(action==Canvas.FIRE&&list.length>0){
            if(list[focus].isFolder())
                midlet.changeDir(list[focus].name,this);
            else
                midlet.openFile();
        }else if(action==Canvas.LEFT){
            midlet.cdParentDir(this);
        }
        screen.repaint();
    }
}
