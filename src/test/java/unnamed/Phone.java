package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elnenor.ElneNor;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts ElneNor in MicroEmulator in this JVM and answers its screens.
class Phone {

    static final File ROOT=new File("target/phone/.microemulator/filesystem/c");
    static ElneNor app;
    static Screen screen;

    // Starts ElneNor, or starts it again after Keluar, on the same record store.
    static void launch()throws Exception{
        ElneNor old=app;
        if(app==null){
            System.setProperty("user.home",new File("target/phone").getAbsolutePath());
            ROOT.mkdirs();
            Headless.main(new String[]{"--impl","org.microemu.cldc.file.FileSystem","--appclassloader","system","--rms","memory",
                "--quiet","elnenor.ElneNor","--propertiesjad","ElneNor.jad"});
        }else{
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(()->MIDletBridge.getCurrentMIDlet() instanceof ElneNor&&MIDletBridge.getCurrentMIDlet()!=old);
        app=(ElneNor)MIDletBridge.getCurrentMIDlet();
    }

    // The running app, past its about and nag.
    static ElneNor app()throws Exception{
        if(app==null||MIDletBridge.getCurrentMIDlet()!=app){
            launch();
            pastAboutAndNag();
        }
        return app;
    }

    // Closes the about on start and waits out the nag.
    static void pastAboutAndNag(){
        ok(app.infoForm);
        waitFor(()->current()==app.infoForm&&app.infoForm.getTitle().equals("Unregistered"));
        waitFor(()->current() instanceof Screen);
        screen=(Screen)current();
    }

    static Controller controller()throws Exception{
        Field field=ElneNor.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (Controller)field.get(app);
    }

    static void waitFor(BooleanSupplier condition){
        long end=System.currentTimeMillis()+10000;
        while(!condition.getAsBoolean()){
            assertTrue("timed out",System.currentTimeMillis()<end);
            try{
                Thread.sleep(20);
            }catch(InterruptedException e){}
        }
    }

    static Displayable current(){
        return Display.getDisplay(app).getCurrent();
    }

    static void ok(Displayable screen){
        waitFor(()->screen!=null&&current()==screen);
        app.commandAction(app.okCommand,screen);
    }

    // Waits until a job blocks on a prompt, so that an answer reaches it.
    static void prompted(){
        waitFor(()->{
            try{
                Field field=ElneNor.class.getDeclaredField("waitThread");
                field.setAccessible(true);
                Thread waiting=(Thread)field.get(app);
                return waiting!=null&&waiting.getState()==Thread.State.WAITING;
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        });
    }

    // Answers the next text prompt; null backs out.
    static void input(String text){
        prompted();
        waitFor(()->app.editBox!=null&&current()==app.editBox);
        if(text==null){
            app.commandAction(app.backCommand,app.editBox);
        }else{
            app.editBox.setString(text);
            app.commandAction(app.okCommand,app.editBox);
        }
        // The prompt is over once it drops its box; a new prompt before that would lose its box.
        waitFor(()->app.editBox==null);
    }

    // Answers the password prompt; again fills the confirming field when there is one.
    static void password(String password,String again){
        prompted();
        waitFor(()->current()==app.passwordForm);
        app.passwordInput.setString(password);
        if(again!=null)
            ((TextField)app.passwordForm.get(1)).setString(again);
        app.commandAction(app.okCommand,app.passwordForm);
    }

    // Waits for the error alert, closes it and returns its text.
    static String error(){
        waitFor(()->current()==app.errorAlert);
        String text=app.errorAlert.getString();
        app.commandAction(app.okCommand,app.errorAlert);
        return text;
    }

    static FileView panel(int p){
        return ((ViewController)screen.view).panels[p];
    }

    static String names(int p){
        StringBuilder names=new StringBuilder();
        for(FileEntry e:panel(p).list)
            names.append(names.length()>0?",":"").append(e.name);
        return names.toString();
    }

    static void waitListing(int p,String expected){
        try{
            waitFor(()->names(p).equals(expected));
        }catch(AssertionError e){
            assertEquals(expected,names(p));
        }
    }

    // Lists a folder of the local file system in panel p.
    static void go(int p,String dir,String expected)throws Exception{
        controller().changeDir(p,dir,true);
        waitListing(p,expected);
    }

    // A fresh folder under the c root with these files, each holding its own name.
    static File folder(String name,String... files)throws Exception{
        File dir=new File(ROOT,name);
        if(dir.exists())
            Files.walk(dir.toPath()).sorted((a,b)->b.compareTo(a)).forEach(f->f.toFile().delete());
        for(String file:files){
            File f=new File(dir,file);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(),file.getBytes());
        }
        dir.mkdirs();
        return dir;
    }

    static String read(File file)throws Exception{
        return new String(Files.readAllBytes(file.toPath()),"UTF-8");
    }
}
