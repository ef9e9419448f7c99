/*
 * JUnit tests cover the help menu: settings that last across a restart, a refused registration
 * code, the about text and help. The restart exits with main menu action 8, and app() then starts
 * the MIDlet again in the same JVM. The record store is kept in memory, so saved settings survive.
 * The finally block puts the changed settings back and saves them, so later tests start from the
 * defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Moby Info: Pengaturan, Mendaftar, Bantuan and Info Software.
public class MobyInfoTest {

    @Test
    public void settingsTakeEffectAndSurviveARestart()throws Exception{
        app();
        // The folder holds a hidden file, ".secret", which only shows once the setting below turns
        // on.
        folder("hidden",".secret","shown");
        go(0,"c/hidden/","shown");
        app.menuCommandAction(0,app.helpMenuId);
        waitFor(()->current()==app.settingsForm);
        app.settingsChoice.setSelectedIndex(1,true);
        app.settingsChoice.setSelectedIndex(2,false);
        app.anonPasswordField.setString("me@phone");
        app.cacheSizeField.setString("4");
        app.connectionModeChoice.setSelectedIndex(3,true);
        app.commandAction(app.okCommand,app.settingsForm);
        try{
            // The listing is refreshed to include .secret, so the hidden-files option took effect
            // at once.
            waitFor(()->names(0).contains(".secret"));
            app.menuCommandAction(8,app.mainMenuId);
            // Waits until the exiting MIDlet is no longer current, so that app() below launches a
            // new one.
            waitFor(()->MIDletBridge.getCurrentMIDlet()!=app);
            // Settings.mode is static and outlives the restart. Resetting it here means the 3
            // checked below must come from the stored settings.
            Settings.mode=0;
            app();
            app.menuCommandAction(0,app.helpMenuId);
            waitFor(()->current()==app.settingsForm);
            assertTrue(app.settingsChoice.isSelected(1));
            assertFalse(app.settingsChoice.isSelected(2));
            assertEquals("me@phone",app.anonPasswordField.getString());
            assertEquals("4",app.cacheSizeField.getString());
            assertEquals(3,app.connectionModeChoice.getSelectedIndex());
            app.commandAction(app.backCommand,app.settingsForm);
        }finally{
            Settings settings=controller().settings;
            settings.showHidden=false;
            settings.passive=true;
            settings.cache=8;
            Settings.mode=0;
            settings.save();
        }
    }

    @Test
    public void wrongCodeIsRefusedAndTheAppStaysUnregistered()throws Exception{
        app();
        app.menuCommandAction(1,app.helpMenuId);
        prompted();
        // The registration prompt's title ends with the install ID.
        assertTrue(app.editBox.getTitle().endsWith(controller().settings.installId));
        input("12345");
        assertEquals("Kode registrasi salah",error());
        app.menuCommandAction(3,app.helpMenuId);
        waitFor(()->current()==app.infoForm);
        assertEquals("ElneNor 1.0.0\n\u00a9 Sample Labs\nBelum terdaftar, ID: "+controller().settings.installId,app.infoText.getText());
        // Closing the about form brings up the Unregistered nag. This waits past it to the panels.
        pastAboutAndNag();
        app.menuCommandAction(2,app.helpMenuId);
        waitFor(()->current()==app.infoForm&&app.infoForm.getTitle().equals("Bantuan"));
        assertTrue(app.infoText.getText().contains("*: ganti panel"));
        ok(app.infoForm);
    }
}
