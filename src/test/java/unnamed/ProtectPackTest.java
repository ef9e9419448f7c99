/*
 * JUnit tests run locking, unlocking, gzip and gunzip on local files through the protect and pack
 * menus. They check file lengths, the bytes on disk and the error texts. Locking asks for a
 * password twice and unlocking asks once, answered through Phone.password. The gzip output is also
 * read with the JDK's GZIPInputStream.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;
import org.junit.Test;

// Kunci File, Buka Kunci, GZip and GUnZip on a local panel.
public class ProtectPackTest {

    @Test
    public void lockThenUnlockRestoresTheBytes()throws Exception{
        app();
        File file=new File(folder("lock","secret.txt"),"secret.txt");
        go(0,"c/lock/","secret.txt");
        app.menuCommandAction(0,app.protectMenuId);
        password("pw","pw");
        // The 10-byte "secret.txt" grows to 18, which is 8 added bytes, and it starts with ENLK.
        waitFor(()->file.length()==18);
        assertTrue(read(file).startsWith("ENLK"));
        app.menuCommandAction(1,app.protectMenuId);
        password("pw",null);
        // Unlocking brings it back to the 10 original bytes.
        waitFor(()->file.length()==10);
        assertEquals("secret.txt",read(file));
    }

    @Test
    public void wrongPasswordMismatchAndUnlockedFileAreErrors()throws Exception{
        app();
        File file=new File(folder("wrong","plain.txt"),"plain.txt");
        go(0,"c/wrong/","plain.txt");
        app.menuCommandAction(0,app.protectMenuId);
        // Two different passwords are refused before anything is written.
        password("one","two");
        assertEquals("Password tidak sama",error());
        app.menuCommandAction(1,app.protectMenuId);
        password("pw",null);
        assertEquals("File tidak terkunci",error());
        app.menuCommandAction(0,app.protectMenuId);
        password("right","right");
        // The 9 bytes of "plain.txt" plus 8 come to 17.
        waitFor(()->file.length()==17);
        String locked=read(file);
        app.menuCommandAction(1,app.protectMenuId);
        password("wrong",null);
        assertEquals("Password salah",error());
        // A wrong password leaves the locked bytes untouched.
        assertEquals(locked,read(file));
    }

    @Test
    public void gzipThenGunzipRestoresTheBytes()throws Exception{
        app();
        File dir=folder("gz","data.txt");
        go(0,"c/gz/","data.txt");
        app.menuCommandAction(0,app.packMenuId);
        // gzip writes data.txt.gz next to the original.
        File gz=new File(dir,"data.txt.gz");
        waitFor(()->names(0).contains("data.txt.gz"));
        try(GZIPInputStream in=new GZIPInputStream(new FileInputStream(gz))){
            assertEquals("data.txt",new String(in.readAllBytes(),"UTF-8"));
        }
        // The original is deleted so the listing shows whether gunzip recreated it.
        new File(dir,"data.txt").delete();
        go(0,"c/gz/","data.txt.gz");
        app.menuCommandAction(1,app.packMenuId);
        // "data.txt,data.txt.gz" is 20 characters, so both files are listed.
        waitFor(()->names(0).length()==20);
        assertEquals("data.txt",read(new File(dir,"data.txt")));
    }

    @Test
    public void gunzipRefusesFilesThatAreNotGzip()throws Exception{
        app();
        folder("notgz","fake.gz");
        go(0,"c/notgz/","fake.gz");
        app.menuCommandAction(1,app.packMenuId);
        // fake.gz holds the plain text "fake.gz". The .gz name gets it read, and the gzip stream
        // rejects it.
        assertEquals("Not in GZIP format",error());
        folder("notgz","plain");
        go(0,"c/notgz/","plain");
        app.menuCommandAction(1,app.packMenuId);
        // A name without .gz is refused with a message that names the file.
        assertEquals("Bukan file GZip: plain",error());
    }
}
