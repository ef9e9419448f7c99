/*
 * Emulator tests that drive the app through Screen key codes and menu commands: start and end,
 * menus, local folders, marking and landscape. They share one running app and screen through
 * Phone's statics, and each test calls app() or launch() first to get a running app. Folder
 * listings are loaded asynchronously, so results are awaited with waitFor and waitListing rather
 * than read at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Start, menus, local browsing, marking, landscape and Keluar.
public class BrowseTest {

    private static void key(int action){
        // Turns a game action into this device's key code, so the Screen's getGameAction path runs
        // as on a phone.
        screen.keyPressed(screen.getKeyCode(action));
    }

    @Test
    public void startShowsAboutThenNagThenLocalRoots()throws Exception{
        if(app!=null&&MIDletBridge.getCurrentMIDlet()==app)
            app.menuCommandAction(8,app.mainMenuId);
        launch();
        waitFor(()->current()==app.infoForm&&app.infoForm.getTitle().equals("Info"));
        pastAboutAndNag();
        waitListing(0,"c");
    }

    @Test
    public void startWithoutFileConnectionShowsErrorAndEnds()throws Exception{
        app().menuCommandAction(8,app.mainMenuId);
        waitFor(()->MIDletBridge.getCurrentMIDlet()!=app);
        // Removing the JSR-75 version property makes the app find no file API; the finally block
        // restores it for the later tests.
        String version=System.clearProperty("microedition.io.file.FileConnection.version");
        try{
            launch();
        }finally{
            System.setProperty("microedition.io.file.FileConnection.version",version);
        }
        // The host may destroy the app while the error shows.
        app.destroyApp(true);
        assertTrue(error().contains("FileConnection API JSR-75"));
        waitFor(()->MIDletBridge.getCurrentMIDlet()!=app);
    }

    @Test
    public void keluarSavesSettingsAndEnds()throws Exception{
        app();
        // The field is set in memory and then read back after a restart, so it can only come from
        // the record saved at exit.
        controller().settings.anonymousPassword="keluar@test";
        app.menuCommandAction(8,app.mainMenuId);
        waitFor(()->MIDletBridge.getCurrentMIDlet()!=app);
        app();
        assertEquals("keluar@test",controller().settings.anonymousPassword);
    }

    @Test
    public void menusOpenGoBackAndChooseConnections()throws Exception{
        app();
        // -6 opens the main menu; FIRE on its first item opens the connection submenu.
        screen.keyPressed(-6);
        assertSame(screen.menu,screen.openMenu);
        key(Canvas.FIRE);
        Menu connections=screen.openMenu;
        assertNotSame(screen.menu,connections);
        key(Canvas.LEFT);
        assertSame(screen.menu,screen.openMenu);
        key(Canvas.RIGHT);
        // Each -7 steps back one level, so two presses close the submenu and then the main menu.
        screen.keyPressed(-7);
        screen.keyPressed(-7);
        assertNull(screen.openMenu);
        // Koneksi > Tak Ada Koneksi empties the panel, Koneksi > Koneksi Lokal lists the roots.
        screen.keyPressed(-6);
        key(Canvas.FIRE);
        // UP from the first item wraps to the last one.
        key(Canvas.UP);
        key(Canvas.FIRE);
        assertNull(screen.openMenu);
        waitListing(0,"");
        screen.keyPressed(-6);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitListing(0,"c");
    }

    @Test
    public void browseFoldersFirstUpKembaliRefreshAndSwitch()throws Exception{
        app();
        File dir=folder("browse","a.txt","sub/x.txt");
        // Folders are listed before files.
        go(0,"c/browse/","sub,a.txt");
        key(Canvas.FIRE);
        waitListing(0,"x.txt");
        key(Canvas.LEFT);
        waitListing(0,"sub,a.txt");
        key(Canvas.FIRE);
        waitListing(0,"x.txt");
        app.menuCommandAction(0,app.fileMenuId);
        waitListing(0,"sub,a.txt");
        new File(dir,"b.txt").createNewFile();
        // The new file shows only after the refresh command reads the folder again.
        app.menuCommandAction(4,app.fileMenuId);
        waitFor(()->names(0).startsWith("sub,")&&names(0).contains("b.txt"));
        screen.keyPressed(Canvas.KEY_STAR);
        // * switches panels through the ViewController.
        assertEquals(1,((ViewController)screen.view).active);
        screen.keyPressed(Canvas.KEY_STAR);
        assertEquals(0,((ViewController)screen.view).active);
    }

    @Test
    public void markWithPoundSelectAllAndNone()throws Exception{
        app();
        folder("mark","a","b","c");
        controller().changeDir(0,"c/mark/",true);
        waitFor(()->names(0).matches("[abc],[abc],[abc]"));
        FileView panel=panel(0);
        FileEntry first=panel.focused();
        screen.keyPressed(Canvas.KEY_POUND);
        // # marks the focused entry and moves focus on.
        assertNotSame(first,panel.focused());
        assertEquals(1,panel.selected().length);
        assertSame(first,panel.selected()[0]);
        app.menuCommandAction(4,app.editMenuId);
        assertEquals(3,panel.selected().length);
        app.menuCommandAction(5,app.editMenuId);
        // Selecting none still leaves the focused entry counted as selected.
        assertEquals(1,panel.selected().length);
        assertSame(panel.focused(),panel.selected()[0]);
    }

    @Test
    public void landscapeTurnsPictureAndArrows()throws Exception{
        app();
        folder("turn","a","b");
        controller().changeDir(0,"c/turn/",true);
        waitFor(()->names(0).matches("[ab],[ab]"));
        int w=screen.getWidth(),h=screen.getHeight();
        Image image=Image.createImage(w,h);
        screen.paint(image.getGraphics());
        int[] pixel=new int[1];
        image.getRGB(pixel,0,1,w/2,h-2,1,1);
        // The pixel near the bottom centre lies in the soft-key bar.
        assertEquals(0x000080,pixel[0]&0xFFFFFF);
        screen.setLandscape(true);
        // The host's own repaint draws into the same turned image.
        screen.serviceRepaints();
        try{
            screen.paint(image.getGraphics());
            // Once turned, the bar runs down the left edge.
            image.getRGB(pixel,0,1,2,h/2,1,1);
            assertEquals(0x000080,pixel[0]&0xFFFFFF);
            FileEntry first=panel(0).focused();
            // In landscape, LEFT becomes DOWN and moves focus; RIGHT becomes UP and brings it
            // back.
            key(Canvas.LEFT);
            assertNotSame(first,panel(0).focused());
            key(Canvas.RIGHT);
            assertSame(first,panel(0).focused());
        }finally{
            // Restores portrait for the following tests.
            screen.setLandscape(false);
        }
    }
}
