/*
 * Read-only text view that wraps the buffer into lines by pixel width and moves by whole lines.
 * cursor and mark are line indexes, while found is a character offset. layout fills lines[], which
 * end, lineOf, the selection and paint all read. The selection is every line between mark and
 * cursor, and find sets it to the lines a match covers.
 */
package unnamed;

import elnenor.ElneNor;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The text editor view: the text wrapped into lines, a cursor line and a mark.
public class TextEditor extends View {

    private static final int MAX_LINES=5000;

    public String name;
    private ElneNor midlet;
    private Settings settings;
    private StringBuffer text;
    private Font font;
    // Offset where each line starts.
    private int[] lines=new int[MAX_LINES];
    private int lineCount=1;
    private int width;
    private int cursor;
    private int top;
    private int rows=1;
    private int mark=-1;
    // Offset of the last match, -1 when the cursor moved since.
    private int found=-1;

    public TextEditor(Screen screen,ElneNor midlet,String text,Settings settings){
        super(screen);
        this.midlet=midlet;
        this.settings=settings;
        this.text=new StringBuffer(text);
        font=Font.getFont(settings.face,settings.style,settings.size);
    }

    // Shows this buffer; the cursor stays when it is the same buffer.
    public void setText(StringBuffer text)throws TooManyLinesException{
        if(text!=this.text){
            cursor=0;
            top=0;
        }
        this.text=text;
        mark=-1;
        found=-1;
        // The wrap width comes from the screen, which swaps sides in landscape.
        layout(screen.width());
        cursor=Math.min(cursor,lineCount-1);
        screen.repaint();
    }

    private void layout(int w)throws TooManyLinesException{
        int count=1,x=0,space=-1,start=0;
        for(int k=0;k<text.length();k++){
            char ch=text.charAt(k);
            int next=-1;
            if(ch=='\n'){
                next=k+1;
            }else{
                x+=font.charWidth(ch);
                // k>start keeps at least one character per line, so a character wider than the
                // area still moves the scan forward.
                if(x>w-4&&k>start)
                    next=space>=start?space+1:k;
                else if(ch==' ')
                    space=k;
            }
            if(next>=0){
                if(count==MAX_LINES)
                    throw new TooManyLinesException(MAX_LINES);
                lines[count++]=start=next;
                // The loop's k++ then resumes the scan at the new line's start.
                k=next-1;
                x=0;
                space=-1;
            }
        }
        width=w;
        lineCount=count;
    }

    private int end(int line){
        return line+1<lineCount?lines[line+1]:text.length();
    }

    private int lineOf(int offset){
        int line=0;
        // Linear scan that finds the last line starting at or before offset.
        while(line+1<lineCount&&lines[line+1]<=offset)
            line++;
        return line;
    }

    // Start offset of the selection: the lines from the mark to the cursor.
    public int selectionStart(){
        // With no mark (-1) both ends come from the cursor line alone.
        return lines[mark<0?cursor:Math.min(mark,cursor)];
    }

    public int selectionEnd(){
        // max(-1,cursor) is the cursor, so with no mark the selection ends after the cursor line.
        return end(Math.max(mark,cursor));
    }

    public void setBackground(int color){
        settings.background=color;
        screen.repaint();
    }

    public void setForeground(int color){
        settings.foreground=color;
        screen.repaint();
    }

    public void setFont(int face,int style,int size)throws TooManyLinesException{
        if(face!=-1)
            settings.face=face;
        if(style!=-1)
            settings.style=style;
        if(size!=-1)
            settings.size=size;
        font=Font.getFont(settings.face,settings.style,settings.size);
        // A new font changes character widths, so lines are wrapped again at the current width.
        layout(width);
        cursor=Math.min(cursor,lineCount-1);
        screen.repaint();
    }

    // Finds from the cursor, or from the last match, and selects the match.
    public void find(String find,boolean matchCase,boolean reverse){
        String all=text.toString();
        if(!matchCase){
            // Both sides are lower-cased, so matching ignores case.
            all=all.toLowerCase();
            find=find.toLowerCase();
        }
        int from=found>=0?found:lines[cursor];
        // Forward search begins after the last match, else at the cursor line's start. Reverse
        // search looks for a match that starts before that point.
        int at=reverse?all.lastIndexOf(find,from-1):all.indexOf(find,found>=0?from+1:from);
        if(at<0||find.length()==0){
            midlet.showError("\""+find+"\" tidak ditemukan");
            return;
        }
        found=at;
        mark=lineOf(at);
        // The match becomes the selection, from the line of its first character to the line of its
        // last.
        cursor=lineOf(at+find.length()-1);
        screen.repaint();
    }

    public void paint(Graphics g,int w,int h){
        if(w!=width){
            try{
                // A failed wrap keeps the previous lines.
                layout(w);
            }catch(TooManyLinesException e){}
        }
        int fh=font.getHeight();
        rows=Math.max(1,h/fh);
        // Scrolls only as far as needed to keep the cursor row visible.
        if(cursor<top)
            top=cursor;
        else if(cursor>=top+rows)
            top=cursor-rows+1;
        g.setColor(settings.background);
        g.fillRect(0,0,w,h);
        g.setFont(font);
        int from=mark<0?cursor:Math.min(mark,cursor),to=Math.max(mark,cursor);
        String all=text.toString();
        for(int line=top;line<lineCount&&line<top+rows;line++){
            int y=(line-top)*fh;
            if(line>=from&&line<=to){
                // XOR keeps the highlight visible on any background color.
                g.setColor(settings.background^0x404080);
                g.fillRect(0,y,w,fh);
            }
            g.setColor(settings.foreground);
            int e=end(line);
            // The newline that ends a line is not drawn.
            if(e>lines[line]&&text.charAt(e-1)=='\n')
                e--;
            g.drawSubstring(all,lines[line],e-lines[line],2,y,Graphics.TOP|Graphics.LEFT);
        }
    }

    public void key(int action,int keyCode){
        if(keyCode==Canvas.KEY_POUND){
            // # sets the mark on the cursor line, or clears it.
            mark=mark<0?cursor:-1;
        }else if(action==Canvas.UP){
            cursor--;
        }else if(action==Canvas.DOWN){
            cursor++;
        }else if(action==Canvas.LEFT){
            // LEFT and RIGHT move a whole screen of rows.
            cursor-=rows;
        }else if(action==Canvas.RIGHT){
            cursor+=rows;
        }
        cursor=Math.max(0,Math.min(cursor,lineCount-1));
        // Any key ends a search run, so the next find starts from the cursor again.
        found=-1;
        screen.repaint();
    }
}
