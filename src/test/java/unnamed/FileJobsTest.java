/*
 * JUnit tests run the file jobs on local panels: delete, rename, new folder, copy and paste,
 * upload, set home and properties. Each check covers both the panel listing and the real files on
 * disk. folder builds each tree with every file holding its own relative path, which lets a test
 * confirm which file ended up where. A listing puts folders before files, and the job acts on the
 * first entry. Tests that change controller settings or file permissions put them back in finally
 * or at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import org.junit.Test;

// Hapus, Ganti Nama, Folder Baru, Copy, Paste, UpLoad, Set Home and Properties on local panels.
public class FileJobsTest {

    @Test
    public void hapusDeletesFolderWithContentsAfterConfirm()throws Exception{
        app();
        File dir=folder("hapus","keep.txt","gone/inner/x.txt");
        // Folders are listed first, so the delete targets "gone".
        go(0,"c/hapus/","gone,keep.txt");
        app.menuCommandAction(1,app.fileMenuId);
        // The first confirm is answered with Back, and nothing may be deleted. Only the second,
        // answered with OK, removes the folder.
        app.commandAction(app.backCommand,waitForConfirm());
        app.menuCommandAction(1,app.fileMenuId);
        ok(waitForConfirm());
        waitListing(0,"keep.txt");
        // The folder went with its nested gone/inner/x.txt, so the delete is recursive.
        assertFalse(new File(dir,"gone").exists());
    }

    /**
     * Waits for the job thread to block before waiting for the alert. Otherwise the answer could
     * come before the job listens for it.
     */
    private static javax.microedition.lcdui.Alert waitForConfirm(){
        prompted();
        waitFor(()->current()==app.confirmAlert);
        return app.confirmAlert;
    }

    @Test
    public void gantiNamaAndFolderBaruPromptAndKembaliChangesNothing()throws Exception{
        app();
        File dir=folder("rename","old.txt");
        go(0,"c/rename/","old.txt");
        app.menuCommandAction(2,app.fileMenuId);
        // Backing out of the first prompt leaves old.txt as it was. The second rename then shows
        // the content "old.txt" under the new name.
        input(null);
        app.menuCommandAction(2,app.fileMenuId);
        input("new.txt");
        waitListing(0,"new.txt");
        assertEquals("old.txt",read(new File(dir,"new.txt")));
        app.menuCommandAction(3,app.fileMenuId);
        input("made");
        waitListing(0,"made,new.txt");
        assertTrue(new File(dir,"made").isDirectory());
    }

    @Test
    public void copyPasteCopiesFoldersAndRefusesTheSameFolder()throws Exception{
        app();
        folder("from","a.txt","sub/b.txt");
        File to=folder("to");
        go(0,"c/from/","sub,a.txt");
        // Actions 4 and 0 put both entries on the clipboard, since the paste later brings both sub
        // and a.txt.
        app.menuCommandAction(4,app.editMenuId);
        app.menuCommandAction(0,app.editMenuId);
        // Pasting into the folder that was copied from is refused with an error.
        app.menuCommandAction(1,app.editMenuId);
        assertEquals("Tidak bisa paste ke folder yang sama",error());
        go(0,"c/to/","");
        app.menuCommandAction(1,app.editMenuId);
        waitListing(0,"sub,a.txt");
        // The copied file holds "sub/b.txt", so subfolders are copied with their contents.
        assertEquals("sub/b.txt",read(new File(to,"sub/b.txt")));
        assertEquals("a.txt",read(new File(to,"a.txt")));
    }

    @Test
    public void uploadCopiesIntoTheOtherPanelsFolder()throws Exception{
        app();
        folder("up","u.txt");
        File to=folder("uptarget");
        // Panel 1 is set to the target first. Upload from panel 0 then writes into panel 1's
        // folder, and panel 1 is refreshed.
        go(1,"c/uptarget/","");
        go(0,"c/up/","u.txt");
        app.menuCommandAction(2,app.editMenuId);
        waitListing(1,"u.txt");
        assertEquals("u.txt",read(new File(to,"u.txt")));
    }

    @Test
    public void rightSoftKeyCancelsACopy()throws Exception{
        app();
        File from=folder("big");
        File to=folder("bigtarget");
        try(RandomAccessFile big=new RandomAccessFile(new File(from,"big.bin"),"rw")){
            // setLength makes a 200 × 2^20 byte file (209715200 bytes) without writing its
            // contents.
            big.setLength(200L<<20);
        }
        controller().settings.cache=1;
        try{
            go(0,"c/big/","big.bin");
            app.menuCommandAction(0,app.editMenuId);
            go(0,"c/bigtarget/","");
            app.menuCommandAction(1,app.editMenuId);
            // Waits until a progress view is showing and some bytes exist in the target, so the
            // cancel comes in the middle of the copy.
            waitFor(()->screen.view.progress!=null&&new File(to,"big.bin").length()>0);
            screen.keyPressed(-7);
            assertEquals("Dibatalkan",error());
            // The cancelled copy is left shorter than the source.
            assertTrue(new File(to,"big.bin").length()<200L<<20);
        }finally{
            controller().settings.cache=8;
            // Empties the big folder again, removing the 200 MiB file.
            folder("big");
        }
    }

    @Test
    public void setHomeIsWhereKoneksiLokalOpens()throws Exception{
        app();
        folder("home","h.txt");
        go(0,"c/home/","h.txt");
        // Action 3 takes the listed folder as home. The panel is then moved to the root, where
        // only "c" is listed, so the connection action must bring it back.
        app.menuCommandAction(3,app.editMenuId);
        go(0,"","c");
        try{
            app.menuCommandAction(0,app.connectionMenuId);
            waitListing(0,"h.txt");
        }finally{
            // Clears the home so other tests are not sent to c/home.
            controller().settings.localHome="";
        }
    }

    @Test
    public void propertiesShowsSizeAndAppliesWritable()throws Exception{
        app();
        File dir=folder("props","p.txt");
        go(0,"c/props/","p.txt");
        app.menuCommandAction(6,app.mainMenuId);
        waitFor(()->current()==app.propertiesForm);
        // p.txt holds "p.txt", so its size is 5 bytes. Choice index 1 is selected while the file
        // can be written.
        assertTrue(app.propertiesText.getText().contains("Size: 5 Bytes"));
        assertTrue(app.propertiesChoice.isSelected(1));
        app.propertiesChoice.setSelectedIndex(1,false);
        app.commandAction(app.okCommand,app.propertiesForm);
        File file=new File(dir,"p.txt");
        waitFor(()->!permissions(file).contains(PosixFilePermission.OWNER_WRITE));
        // Gives the owner write permission back.
        file.setWritable(true);
    }

    /**
     * Wraps the checked exception so the call can be used inside a BooleanSupplier lambda.
     */
    private static java.util.Set<PosixFilePermission> permissions(File file){
        try{
            return Files.getPosixFilePermissions(file.toPath());
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }
}
