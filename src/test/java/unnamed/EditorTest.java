/*
 * JUnit tests drive the text editor the way a user would, through the app's menu actions, using
 * the Phone helpers to launch the app, list folders and answer prompts. Each test writes a file
 * under the c root and lists its folder in panel 0, then opens it with action 0 of the open menu.
 * It then takes the TextEditor from the current Screen's view and asserts on the bytes written to
 * disk. The @After method closes any editor still showing, so the next test starts at the file
 * panels. The encoding test changes shared settings and clears the full-screen flag in finally.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

// Editor Teks: open, new file, edit, save, save as, find, full screen, settings.
public class EditorTest {

    /**
     * Polls until the current displayable is a Screen whose view is a TextEditor. Phone.waitFor
     * fails the test after 10 seconds if that never happens.
     */
    private static TextEditor editor(){
        waitFor(()->current() instanceof Screen&&((Screen)current()).view instanceof TextEditor);
        return (TextEditor)((Screen)current()).view;
    }

    /**
     * The go call must see exactly one entry, the named file, so the folder must hold nothing
     * else. That entry is then opened.
     */
    private static void open(String dir,String name)throws Exception{
        app();
        go(0,dir,name);
        app.menuCommandAction(0,app.openMenuId);
    }

    /**
     * Selects the choice entry whose label equals the given name. If no label matches, the old
     * selection stays and OK is still pressed.
     */
    private static void encoding(String name){
        app.menuCommandAction(2,app.openMenuId);
        waitFor(()->current()==app.textEditorForm);
        for(int k=0;k<app.encodingChoice.size();k++)
            if(app.encodingChoice.getString(k).equals(name))
                app.encodingChoice.setSelectedIndex(k,true);
        app.commandAction(app.okCommand,app.textEditorForm);
    }

    /**
     * Editor menu action 7 closes the editor. Without it, a failed test would leave the editor up
     * and the next test's listings would not be reached.
     */
    @After
    public void close(){
        waitFor(()->current() instanceof Screen);
        if(((Screen)current()).view instanceof TextEditor)
            app.menuCommandAction(7,app.editorMenuId);
    }

    @Test
    public void editTheMarkedLinesAndSave()throws Exception{
        File file=new File(folder("edit","e.txt"),"e.txt");
        // Replaces the "e.txt" contents that folder wrote with three lines.
        Files.write(file.toPath(),"one\ntwo\nthree\n".getBytes());
        open("c/edit/","e.txt");
        TextEditor editor=editor();
        // The pound key and then one Down mark two lines. The expected result below shows
        // "one\ntwo\n" being replaced.
        editor.key(0,Canvas.KEY_POUND);
        editor.key(Canvas.DOWN,0);
        app.menuCommandAction(0,app.editorMenuId);
        input("1\n2\n");
        // 4 is the length of the typed "1\n2\n".
        waitFor(()->editor.selectionEnd()==4);
        app.menuCommandAction(1,app.editorMenuId);
        // "1\n2\nthree\n" is 10 bytes, so the save has finished.
        waitFor(()->file.length()==10);
        assertEquals("1\n2\nthree\n",read(file));
    }

    @Test
    public void saveAsTakesTheNameAndSaveAndLockLocks()throws Exception{
        // folder writes each file's own name into it, so s.txt holds the 5 bytes "s.txt".
        File dir=folder("saveas","s.txt");
        open("c/saveas/","s.txt");
        TextEditor editor=editor();
        app.menuCommandAction(2,app.editorMenuId);
        input("copy.txt");
        // The copy is 5 bytes, the same text, and the editor now takes the new name.
        waitFor(()->new File(dir,"copy.txt").length()==5);
        assertEquals("copy.txt",editor.name);
        app.menuCommandAction(3,app.editorMenuId);
        input("locked.txt");
        // The locked save is 13 bytes: the 5 bytes of text plus the same 8 extra bytes that
        // locking adds in ProtectPackTest.
        password("pw","pw");
        waitFor(()->new File(dir,"locked.txt").length()==13);
        assertEquals("s.txt",read(new File(dir,"copy.txt")));
    }

    @Test
    public void findForwardBackwardAndNotFound()throws Exception{
        File file=new File(folder("find","f.txt"),"f.txt");
        // The search below ignores case, so "aB" matches "ab" at offset 0 and "Ab" at offset 6.
        Files.write(file.toPath(),"ab\nxx\nAb\n".getBytes());
        open("c/find/","f.txt");
        TextEditor editor=editor();
        app.menuCommandAction(0,app.findMenuId);
        input("aB");
        waitFor(()->editor.selectionEnd()==3);
        // Find-next moves to offset 6. Find-previous then goes back to offset 0.
        app.menuCommandAction(1,app.findMenuId);
        waitFor(()->editor.selectionStart()==6);
        app.menuCommandAction(2,app.findMenuId);
        waitFor(()->editor.selectionStart()==0);
        app.menuCommandAction(0,app.findMenuId);
        input("zz");
        assertEquals("\"zz\" tidak ditemukan",error());
    }

    @Test
    public void tooLargeFileIsRefused()throws Exception{
        File file=new File(folder("large","big.txt"),"big.txt");
        // 51201 bytes is one more than 50 × 1024, just past the limit named in the message.
        Files.write(file.toPath(),new byte[51201]);
        open("c/large/","big.txt");
        assertEquals("File terlalu besar, maksimal 50 Kb",error());
    }

    @Test
    public void newFileKeepsTheChosenEncodingAndFullScreen()throws Exception{
        File dir=folder("encoding","iso.txt");
        // "café" takes 4 bytes in ISO-8859-1.
        Files.write(new File(dir,"iso.txt").toPath(),"caf\u00e9".getBytes("ISO-8859-1"));
        app();
        try{
            // The encoding is chosen before opening, so the file is read and saved as ISO-8859-1.
            encoding("ISO-8859-1");
            open("c/encoding/","iso.txt");
            editor();
            app.menuCommandAction(0,app.editorMenuId);
            input("caf\u00e9!");
            app.menuCommandAction(1,app.editorMenuId);
            // "café!" is 5 bytes in ISO-8859-1, where UTF-8 would need 6.
            waitFor(()->new File(dir,"iso.txt").length()==5);
            assertArrayEquals("caf\u00e9!".getBytes("ISO-8859-1"),Files.readAllBytes(new File(dir,"iso.txt").toPath()));
            // Action 5 switches full screen on and action 7 closes the editor. The new editor
            // below must still be full screen.
            app.menuCommandAction(5,app.editorMenuId);
            app.menuCommandAction(7,app.editorMenuId);
            encoding("UTF-8");
            app.menuCommandAction(0,app.newFileMenuId);
            input("utf.txt");
            assertTrue(editor().screen.isFullScreen());
            app.menuCommandAction(0,app.editorMenuId);
            input("caf\u00e9");
            app.menuCommandAction(1,app.editorMenuId);
            // In UTF-8 the é takes two bytes, so "café" is 5 bytes.
            waitFor(()->new File(dir,"utf.txt").length()==5);
            assertEquals("caf\u00e9",read(new File(dir,"utf.txt")));
        }finally{
            // Turns full screen off again so later tests open a normal editor.
            controller().settings.editorFullScreen=false;
        }
    }
}
