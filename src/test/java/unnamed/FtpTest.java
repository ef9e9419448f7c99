/*
 * JUnit tests run the app's remote connection against an Apache FtpServer started in this JVM on
 * 127.0.0.1. The server has a plain listener and an implicit-TLS listener, and a single user,
 * user/secret, with write permission. That user's home is the same ftphome folder under the
 * phone's c root, so tests set up server files with folder and check uploads by reading that
 * folder directly. connect fills the connection form for panel 0 and submits it. The server is
 * started once before the class, and afterwards panel 0 is disconnected before the server stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.util.Arrays;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Koneksi Remote against Apache FtpServer on 127.0.0.1: plain and implicit TLS listeners.
public class FtpTest {

    private static FtpServer server;
    private static int port;
    private static int tlsPort;
    private static File home;

    @BeforeClass
    public static void startServer()throws Exception{
        // Runs the JDK's keytool only when the keystore is missing. It makes a self-signed RSA key
        // (alias ftp, CN=localhost, password secret) and waits for the process to finish.
        File keys=new File("target/ftp.jks");
        if(!keys.exists())
            new ProcessBuilder(System.getProperty("java.home")+"/bin/keytool","-genkeypair","-keystore",keys.getPath(),
                "-storepass","secret","-keypass","secret","-alias","ftp","-keyalg","RSA","-dname","CN=localhost").inheritIO().start().waitFor();
        home=folder("ftphome");
        FtpServerFactory factory=new FtpServerFactory();
        BaseUser user=new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Arrays.asList(new WritePermission()));
        factory.getUserManager().save(user);
        ListenerFactory listener=new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port. The real numbers are read after start.
        listener.setPort(0);
        // The plain listener is created before TLS is set on the shared factory. Creating it after
        // would make both listeners TLS.
        factory.addListener("default",listener.createListener());
        SslConfigurationFactory ssl=new SslConfigurationFactory();
        ssl.setKeystoreFile(keys);
        ssl.setKeystorePassword("secret");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(true);
        factory.addListener("tls",listener.createListener());
        server=factory.createServer();
        server.start();
        // The ports can only be read once the server has started.
        port=factory.getListener("default").getPort();
        tlsPort=factory.getListener("tls").getPort();
    }

    @AfterClass
    public static void stopServer()throws Exception{
        // Waits for panel 0 to empty so that no session is still using the server when it stops.
        controller().disconnect(0);
        waitListing(0,"");
        server.stop();
    }

    // Fills the Koneksi Baru form and presses OK, for the active panel.
    private static void connect(String password,boolean passive,boolean tls)throws Exception{
        // Makes panel 0 the target, then opens the new-connection form with list action 0.
        app();
        ((ViewController)screen.view).active=0;
        app.menuCommandAction(0,app.connectionListId);
        waitFor(()->current()==app.connectionForm);
        app.addressField.setString("127.0.0.1");
        app.userField.setString("user");
        app.passwordField.setString(password);
        // Choice index 0 is passive mode and index 1 is TLS. itemStateChanged lets the form fill
        // the default port, 990 with TLS and 21 without. The assertion checks that default before
        // it is replaced by the real port.
        app.secureChoice.setSelectedIndex(0,passive);
        app.secureChoice.setSelectedIndex(1,tls);
        app.itemStateChanged(app.secureChoice);
        assertEquals(tls?"990":"21",app.portField.getString());
        app.portField.setString(String.valueOf(tls?tlsPort:port));
        app.commandAction(app.okCommand,app.connectionForm);
    }

    @Test
    public void passiveConnectListsHomeWithOwnerAndSize()throws Exception{
        folder("ftphome","a.txt","dir/b.txt");
        connect("secret",true,false);
        waitListing(0,"dir,a.txt");
        // Folders are listed first, so index 1 is a.txt. Its size is 5 because it holds "a.txt".
        FileEntry e=panel(0).list[1];
        assertTrue(e.hasFlag((byte)5));
        assertEquals("user",e.owner);
        assertEquals(5,e.size);
    }

    @Test
    public void activeModeListsToo()throws Exception{
        folder("ftphome","active.txt");
        // Passive off, so the listing goes through an active-mode data connection.
        connect("secret",false,false);
        waitListing(0,"active.txt");
    }

    @Test
    public void wrongPasswordShowsTheServersReply()throws Exception{
        connect("wrong",true,false);
        // The error shown starts with the server's reply code 530.
        assertTrue(error().startsWith("530"));
    }

    @Test
    public void uploadAndDownloadBetweenLocalAndFtp()throws Exception{
        folder("ftphome","down.txt");
        File local=folder("ftplocal","up.txt");
        app();
        go(1,"c/ftplocal/","up.txt");
        connect("secret",true,false);
        waitListing(0,"down.txt");
        // Copies down.txt from the FTP panel. Panel 1 is then made active and up.txt is uploaded
        // to the FTP panel, and down.txt stays on the clipboard for the paste into panel 1.
        app.menuCommandAction(0,app.editMenuId);
        ((ViewController)screen.view).active=1;
        app.menuCommandAction(2,app.editMenuId);
        waitFor(()->names(0).contains("up.txt"));
        assertEquals("up.txt",read(new File(home,"up.txt")));
        app.menuCommandAction(1,app.editMenuId);
        waitFor(()->names(1).contains("down.txt"));
        assertEquals("down.txt",read(new File(local,"down.txt")));
    }

    @Test
    public void ftpsImplicitListsAndDownloadsInMode2()throws Exception{
        folder("ftphome","secure.txt");
        File local=folder("ftpslocal");
        app();
        go(1,"c/ftpslocal/","");
        connect("secret",true,true);
        // After a TLS connect, the form's mode choice sits at index 2.
        assertEquals(2,app.modeChoice.getSelectedIndex());
        waitListing(0,"secure.txt");
        app.menuCommandAction(0,app.editMenuId);
        ((ViewController)screen.view).active=1;
        app.menuCommandAction(1,app.editMenuId);
        waitListing(1,"secure.txt");
        assertEquals("secure.txt",read(new File(local,"secure.txt")));
    }

    @Test
    public void folderBaruGantiNamaAndHapusOnFtp()throws Exception{
        folder("ftphome","x.txt");
        connect("secret",true,false);
        waitListing(0,"x.txt");
        app.menuCommandAction(3,app.fileMenuId);
        input("made");
        waitListing(0,"made,x.txt");
        // A file is put straight into the server folder, so rename and delete both work on a
        // folder that is not empty.
        new File(home,"made/inner.txt").createNewFile();
        app.menuCommandAction(2,app.fileMenuId);
        input("renamed");
        waitListing(0,"renamed,x.txt");
        app.menuCommandAction(1,app.fileMenuId);
        prompted();
        ok(app.confirmAlert);
        waitListing(0,"x.txt");
        // Connection action 2 empties panel 0 at the end.
        app.menuCommandAction(2,app.connectionMenuId);
        waitListing(0,"");
    }

    @Test
    public void simpanAndHapusKeepTheConnectionList()throws Exception{
        app();
        // Stores the count first, so the new entry's index is known whatever earlier tests saved.
        int saved=controller().settings.connectionCount;
        app.menuCommandAction(0,app.connectionListId);
        waitFor(()->current()==app.connectionForm);
        app.nameField.setString("kept");
        app.commandAction(app.saveCommand,app.connectionForm);
        // new Settings(null) reads the stored settings again, proving the entry was written.
        assertEquals("kept",new Settings(null).connection(saved).name);
        // The new entry is item saved+1 in the connection list, because item 0 opens the
        // new-connection form.
        app.menuCommandAction(saved+1,app.connectionListId);
        app.commandAction(app.deleteCommand,app.connectionForm);
        assertEquals(saved,new Settings(null).connectionCount);
        app.commandAction(app.backCommand,app.connectionForm);
    }
}
