/*
 * Runs a two-panel file manager over local storage (FileConnection) and FTP sessions, with a small
 * text editor, GZip packing and password locking. A public method either works at once or passes a
 * job number and its arguments to start, which runs job on a new thread. job picks the case by
 * that number and most cases end by listing the panel again through show. Each panel's state sits
 * in the matching slots of the path and session arrays, which show and close keep in step. copy
 * fills a clipboard that a later paste reads, errors from any job reach the user through one catch
 * in start, and cancel only sets a flag that pump and copy check.
 */
package unnamed;

import elnenor.ElneNor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;

// The controller: each job that prompts, lists or moves data runs on a thread of its own.
public class Controller implements Runnable {

    /**
     * Job numbers for the switch in job; the public methods pass them to start, and their values
     * matter only as distinct case labels.
     */
    private static final int LOCAL=0,NONE=1,UP=2,LIST=3,DELETE=4,RENAME=5,MKDIR=6,PASTE=7,UPLOAD=8,PROPERTIES=9,CONNECT=10,
        LOCK=11,PACK=12,OPEN=13,NEW=14,EDIT=15,SAVE=16,FIND=17,REGISTER=18,NAG=19,SETTINGS=20;
    /**
     * Written as the first four bytes of a locked file; crypt reads them back to tell whether a
     * file is locked.
     */
    private static final byte[] MAGIC={'E','N','L','K'};
    /**
     * Starting text a new file gets when newFile is given a suggested name; without one the file
     * starts empty.
     */
    private static final String HTML="<html>\n<head>\n<title></title>\n</head>\n<body>\n\n</body>\n</html>\n";

    public Settings settings;
    private ElneNor midlet;
    // Per panel: its folder (null: no connection) and its FTP session (null: local).
    private String[] path=new String[2];
    private FtpSession[] session=new FtpSession[2];
    /**
     * Clipboard filled by copy: the entries plus the folder and session they were listed in, so
     * paste can still read them after the panel has moved elsewhere.
     */
    private FileEntry[] copied;
    private String copiedPath;
    private FtpSession copiedSession;
    /**
     * Set by cancel and cleared when each job starts; pump and copy throw once they see it.
     */
    private boolean cancelled;
    private boolean started;
    /**
     * Newest view from progress(); start hides it when the job ends, whether the job succeeded or
     * threw.
     */
    private ProgressView progress;
    /**
     * Editor buffer and file name, set by edit; EDIT changes the buffer in place and SAVE writes
     * it under editName into the current folder of the panel it is given.
     */
    private StringBuffer text;
    private String editName;
    /**
     * Last search text, offered again by FIND and reused without asking on a repeat.
     */
    private String findText;

    public Controller(ElneNor midlet){
        this.midlet=midlet;
        settings=new Settings(midlet.getEncodingProperty());
    }

    /**
     * Runs one job on a new thread so the UI thread never waits on file or network I/O. Any
     * Throwable, a cancel included, becomes an error alert after settle lets earlier screen
     * changes land. p is usually a panel index, but EDIT uses it as a text offset.
     */
    private void start(final int job,final int p,final Object o,final boolean b,final boolean c){
        new Thread(){
            public void run(){
                // Reset here, so a cancel pressed during an earlier job does not stop this one.
                cancelled=false;
                try{
                    job(job,p,o,b,c);
                }catch(Throwable e){
                    settle();
                    midlet.showError(e.getMessage()!=null?e.getMessage():e.toString());
                }finally{
                    if(progress!=null)
                        progress.hide();
                }
            }
        }.start();
    }

    // Runs on the display's event thread, after the screen changes asked for before it.
    public void run(){
        // Wakes settle's wait; since settle holds the lock from callSerially until wait releases
        // it, this notify cannot come before the wait starts.
        synchronized(this){
            notifyAll();
        }
    }

    // Waits for the screen changes asked for so far: the host may make a later alert current at
    // once and an earlier screen after it, which would hide the alert.
    private synchronized void settle(){
        // Queued while this object's lock is held; the one-second timeout keeps a job from hanging
        // if the event never runs.
        Display.getDisplay(midlet).callSerially(this);
        try{
            wait(1000);
        }catch(InterruptedException e){}
    }

    /**
     * The meaning of p, o, b and c depends on the case, as set by the public method that started
     * the job; most cases call show afterwards to list the changed panel again.
     */
    private void job(int job,int p,Object o,boolean b,boolean c)throws Exception{
        switch(job){
            case LOCAL:
                close(p);
                show(p,settings.localHome);
                break;
            case NONE:
                close(p);
                show(p,null);
                break;
            case UP:{
                String dir=path[p];
                // Parent of a path ending in '/': for "a/b/" the search starts before the final
                // slash, finds index 1 and gives "a/"; a local "a/" finds -1 and gives "", the
                // list of roots. An FTP panel at "/" also finds -1 and stays put, because k<0 is
                // accepted only without a session.
                int k=dir==null?-1:dir.lastIndexOf('/',dir.length()-2);
                if(dir!=null&&(k>=0||session[p]==null))
                    show(p,dir.substring(0,k+1));
                break;
            }
            case LIST:
                // With o null the current folder is listed again; with b set o is a whole path,
                // otherwise a name in the current folder, so "docs" in "a/" gives "a/docs/".
                show(p,o==null?path[p]:b?(String)o:path[p]+o+"/");
                break;
            case DELETE:{
                FileEntry[] l=(FileEntry[])o;
                // Nothing is deleted unless confirmed; the prompt names a single entry or counts
                // several. Folders go recursively, see delete.
                if(midlet.confirm("Hapus "+(l.length==1?l[0].name:l.length+" file")+"?")){
                    for(int k=0;k<l.length;k++)
                        delete(session[p],path[p],l[k]);
                    show(p,path[p]);
                }
                break;
            }
            case RENAME:{
                FileEntry e=(FileEntry)o;
                String name=midlet.getInputText("Ganti Nama",e.name,false);
                if(name!=null&&!name.equals(e.name)){
                    if(session[p]!=null){
                        // RNFR must get a 3xx reply asking for RNTO, which must then get a 2xx.
                        session[p].run("RNFR "+path[p]+e.name,3);
                        session[p].run("RNTO "+path[p]+name,2);
                    }else{
                        // A local folder needs the trailing slash in its URL; rename takes only
                        // the bare new name.
                        FileConnection fc=file(path[p]+e.name+(e.isFolder()?"/":""));
                        try{
                            fc.rename(name);
                        }finally{
                            fc.close();
                        }
                    }
                    show(p,path[p]);
                }
                break;
            }
            case MKDIR:{
                String name=midlet.getInputText("Folder Baru","",false);
                if(name!=null){
                    mkdir(session[p],path[p]+name);
                    show(p,path[p]);
                }
                break;
            }
            case PASTE:
                // Copies the clipboard from where it was taken into panel p's current folder;
                // paste does nothing if copy was never used.
                paste(copied,copiedSession,copiedPath,p);
                break;
            case UPLOAD:
                // Sends the given entries from panel p's folder to the other panel, 1-p of panels
                // 0 and 1.
                paste((FileEntry[])o,session[p],path[p],1-p);
                break;
            case PROPERTIES:{
                FileEntry e=(FileEntry)o;
                FileConnection fc=file(path[p]+e.name+(e.isFolder()?"/":""));
                try{
                    // Writes flags 0-2 of the entry, as properties filled them and the UI may have
                    // changed them, back to the local file.
                    fc.setReadable(e.hasFlag((byte)0));
                    fc.setWritable(e.hasFlag((byte)1));
                    fc.setHidden(e.hasFlag((byte)2));
                }finally{
                    fc.close();
                }
                show(p,path[p]);
                break;
            }
            case CONNECT:{
                FtpConnection connection=(FtpConnection)o;
                close(p);
                // The panel is emptied before connecting, so a failed login leaves it blank
                // instead of showing the old folder without a session.
                show(p,null);
                progress("Menghubungkan "+connection.address,0,-1);
                session[p]=new FtpSession(connection,settings.anonymousPassword);
                // An empty saved home falls back to the folder the server reports through PWD.
                show(p,connection.home.length()>0?connection.home:session[p].pwd());
                break;
            }
            case LOCK:
                lock(b,(FileEntry[])o,p);
                break;
            case PACK:
                pack(b,(FileEntry[])o,p);
                break;
            case OPEN:{
                FileEntry e=(FileEntry)o;
                if(e.isFolder())
                    show(p,path[p]+e.name+"/");
                else
                    edit(new String(read(session[p],path[p]+e.name,settings.maxEditSize),settings.encoding),e.name);
                break;
            }
            case NEW:{
                String name=midlet.getInputText("Buat File",o==null?"new_file.txt":(String)o,false);
                if(name!=null)
                    edit(o==null?"":HTML,name);
                break;
            }
            case EDIT:{
                int end=((Integer)o).intValue();
                // Here p is the selection start and o its end, so the range [p,end) is offered for
                // editing and replaced as a whole; cancelling the prompt keeps the text.
                String part=midlet.getInputText("Edit",text.toString().substring(p,end),false);
                if(part!=null){
                    text.delete(p,end);
                    text.insert(p,part);
                    midlet.showTextEditor(text,editName,false);
                }
                break;
            }
            case SAVE:
                // Save-as asks for a new name first and renames the editor; cancelling the prompt
                // writes nothing.
                if(b){
                    String name=midlet.getInputText("Simpan Sebagai",editName,false);
                    if(name==null)
                        break;
                    editName=name;
                    midlet.showTextEditor(null,name,true);
                }
                write(session[p],path[p]+editName,text.toString().getBytes(settings.encoding));
                // With c set the saved file is then locked with a password, and lock lists the
                // panel again.
                if(c)
                    lock(true,new FileEntry[]{new FileEntry(editName,false)},p);
                else
                    show(p,path[p]);
                break;
            case FIND:
                // A repeat with a known text searches again at once; otherwise the text is asked
                // for, prefilled with the last one.
                if(!b||findText==null){
                    String find=midlet.getInputText("Cari",findText==null?"":findText,false);
                    if(find==null)
                        break;
                    findText=find;
                }
                // Waits for the prompt's screen changes to finish before the search acts on the
                // editor.
                settle();
                midlet.findText(findText,false,!c);
                break;
            case REGISTER:{
                String code=midlet.getInputText("Kode Untuk ID "+settings.installId,"",true);
                if(code!=null){
                    // A wrong code throws, which start shows as an error; a right one is saved
                    // with the settings.
                    if(!registered(code))
                        throw new IOException("Kode registrasi salah");
                    settings.registrationCode=code;
                    settings.save();
                    midlet.showInfo("Mendaftar","Terima kasih, ElneNor sudah terdaftar.");
                }
                break;
            }
            case NAG:
                // Shown only while the saved code does not match this install.
                if(!registered(settings.registrationCode))
                    midlet.showNagScreen("ElneNor belum terdaftar.\nDaftar lewat Moby Info > Mendaftar.\nID: "+settings.installId,3000);
                break;
            case SETTINGS:
                settings.save();
                // Lists both panels again, since showHidden changes what a listing holds.
                for(int k=0;k<2;k++)
                    show(k,path[k]);
                break;
        }
    }

    // Lists a folder into panel p, which then holds that folder; null empties the panel.
    private void show(int p,String dir)throws IOException{
        // Empty listing for a null folder, so the panel clears.
        FileEntry[] l=new FileEntry[0];
        if(dir!=null){
            progress("Membaca..",0,-1);
            l=list(session[p],dir,settings.showHidden);
        }
        // Set only after list succeeds: if listing throws, the panel keeps its old folder.
        path[p]=dir;
        // Title: empty without a folder, server address plus path for FTP, "/" plus the path for
        // local.
        midlet.refreshFileSystem(p,l,dir==null?"":session[p]!=null?session[p].connection.address+dir:"/"+dir);
    }

    private void progress(String title,long done,long total){
        // A new view is taken on each call, with the flag set when total is negative; start hides
        // whichever is newest.
        progress=midlet.getProgressView(total<0);
        progress.show(title,done,total);
    }

    private void close(int p){
        // QUIT is sent only when a session exists; the slot is cleared either way, so the panel
        // counts as local.
        if(session[p]!=null)
            session[p].quit();
        session[p]=null;
    }

    private static FileConnection file(String path)throws IOException{
        return (FileConnection)Connector.open("file:///"+path);
    }

    private static FileEntry entry(String name){
        // Local listings mark folders with a trailing slash, which is cut from the name and kept
        // as the folder flag.
        boolean folder=name.endsWith("/");
        return new FileEntry(folder?name.substring(0,name.length()-1):name,folder);
    }

    // Folders first, then files; hidden entries only when asked.
    private FileEntry[] list(FtpSession s,String dir,boolean hidden)throws IOException{
        Vector entries=new Vector();
        // FTP lists through the session; a local empty path lists the file system roots, each
        // passed through entry like any local name.
        if(s!=null){
            s.list(dir,entries);
        }else if(dir.length()==0){
            for(Enumeration e=FileSystemRegistry.listRoots();e.hasMoreElements();)
                entries.addElement(entry((String)e.nextElement()));
        }else{
            FileConnection fc=file(dir);
            try{
                for(Enumeration e=fc.list("*",hidden);e.hasMoreElements();)
                    entries.addElement(entry((String)e.nextElement()));
            }finally{
                fc.close();
            }
        }
        Vector sorted=new Vector();
        // Two passes keep the listed order within each group, folders on pass 0 and files on pass
        // 1. entry sets only the folder flag, so the hidden test drops only FTP dot-names; fc.list
        // already leaves out local hidden entries unless asked.
        for(int pass=0;pass<2;pass++){
            for(int k=0;k<entries.size();k++){
                FileEntry e=(FileEntry)entries.elementAt(k);
                if(e.isFolder()==(pass==0)&&(hidden||!e.hasFlag((byte)2)))
                    sorted.addElement(e);
            }
        }
        FileEntry[] l=new FileEntry[sorted.size()];
        sorted.copyInto(l);
        return l;
    }

    private long size(FtpSession s,String file)throws IOException{
        // An FTP server that reports no size gives -1, which then passes any size limit in read.
        if(s!=null)
            return s.size(file);
        FileConnection fc=file(file);
        try{
            return fc.fileSize();
        }finally{
            fc.close();
        }
    }

    private InputStream in(FtpSession s,String file)throws IOException{
        // RETR opens a data connection; after the stream is closed, end must read the server's
        // reply for it.
        return s!=null?s.open("RETR "+file).openInputStream():Connector.openInputStream("file:///"+file);
    }

    private OutputStream out(FtpSession s,String file)throws IOException{
        if(s!=null)
            return s.open("STOR "+file).openOutputStream();
        FileConnection fc=file(file);
        try{
            // An existing file is cut to zero length first, so shorter data leaves no old tail.
            if(fc.exists())
                fc.truncate(0);
            else
                fc.create();
            return fc.openOutputStream();
        }finally{
            fc.close();
        }
    }

    // Reads the last reply of an FTP transfer.
    private static void end(FtpSession s)throws IOException{
        if(s!=null)
            s.close();
    }

    // Moves the data through a buffer of the cache size, with progress; cancel stops it.
    private void pump(InputStream in,OutputStream out,String title,long total)throws IOException{
        // cache counts KB, so cache 4 reads up to 4096 bytes at a time; the floor of 1 also keeps
        // read from returning 0 on an empty buffer, which the loop would take as the end.
        byte[] buffer=new byte[Math.max(1,settings.cache)*1024];
        long done=0;
        for(int n;(n=in.read(buffer))>0;){
            // Checked once per chunk, so a cancel takes effect after the current read.
            if(cancelled)
                throw new IOException("Dibatalkan");
            out.write(buffer,0,n);
            done+=n;
            progress(title,done,total);
        }
    }

    private byte[] read(FtpSession s,String file,long limit)throws IOException{
        long length=size(s,file);
        // Checked before reading: with a limit of 65536 a 70000-byte file fails with "64 Kb"; an
        // unknown FTP size of -1 always passes.
        if(length>limit)
            throw new IOException("File terlalu besar, maksimal "+limit/1024+" Kb");
        ByteArrayOutputStream data=new ByteArrayOutputStream();
        InputStream is=in(s,file);
        try{
            pump(is,data,file,length);
        }finally{
            // The stream is closed before end reads the server's closing reply for the transfer.
            is.close();
            end(s);
        }
        return data.toByteArray();
    }

    private void write(FtpSession s,String file,byte[] data)throws IOException{
        OutputStream os=out(s,file);
        try{
            pump(new ByteArrayInputStream(data),os,file,data.length);
        }finally{
            os.close();
            end(s);
        }
    }

    /**
     * Copies one file between any two sides, local or FTP; apart from two ends on the same
     * session, the data streams directly without being held whole in memory.
     */
    private void transfer(FtpSession from,String source,FtpSession to,String target)throws IOException{
        if(from!=null&&from==to){
            // One session moves one file at a time, so the file goes through memory.
            write(to,target,read(from,source,Long.MAX_VALUE));
            return;
        }
        // The target is opened only after the source, and closed and confirmed before the source,
        // each in its own finally so both ends get closed.
        long length=size(from,source);
        InputStream is=in(from,source);
        try{
            OutputStream os=out(to,target);
            try{
                pump(is,os,source,length);
            }finally{
                os.close();
                end(to);
            }
        }finally{
            is.close();
            end(from);
        }
    }

    private void mkdir(FtpSession s,String dir)throws IOException{
        if(s!=null){
            // MKD must get a 2xx reply; a local folder URL needs the trailing slash for mkdir.
            s.run("MKD "+dir,2);
        }else{
            FileConnection fc=file(dir+"/");
            try{
                fc.mkdir();
            }finally{
                fc.close();
            }
        }
    }

    private void delete(FtpSession s,String dir,FileEntry e)throws IOException{
        String name=dir+e.name;
        // Contents go first, hidden ones included, since a folder must be empty before RMD or
        // delete; this recurses to any depth.
        if(e.isFolder()){
            FileEntry[] l=list(s,name+"/",true);
            for(int k=0;k<l.length;k++)
                delete(s,name+"/",l[k]);
        }
        if(s!=null){
            s.run((e.isFolder()?"RMD ":"DELE ")+name,2);
        }else{
            FileConnection fc=file(e.isFolder()?name+"/":name);
            try{
                fc.delete();
            }finally{
                fc.close();
            }
        }
    }

    private void copy(FtpSession from,String dir,FileEntry e,int p,String target)throws IOException{
        // Checked per entry, so a cancel also stops between files of a folder tree, not only
        // inside a transfer.
        if(cancelled)
            throw new IOException("Dibatalkan");
        if(e.isFolder()){
            // The folder is made in the target first, then its contents are copied into it from
            // the source tree.
            mkdir(session[p],target+e.name);
            FileEntry[] l=list(from,dir+e.name+"/",true);
            for(int k=0;k<l.length;k++)
                copy(from,dir+e.name+"/",l[k],p,target+e.name+"/");
        }else{
            transfer(from,dir+e.name,session[p],target+e.name);
        }
    }

    private void paste(FileEntry[] l,FtpSession from,String dir,int p)throws IOException{
        if(l==null)
            return;
        // Pasting into the same folder on the same session is refused, since each file would be
        // copied onto itself.
        if(dir.equals(path[p])&&from==session[p])
            throw new IOException("Tidak bisa paste ke folder yang sama");
        for(int k=0;k<l.length;k++)
            copy(from,dir,l[k],p,path[p]);
        show(p,path[p]);
    }

    private void lock(boolean lock,FileEntry[] l,int p)throws IOException{
        String[] password=new String[2];
        // A true result ends the job with nothing changed; password[1] holds the repeated entry
        // and is compared only when locking.
        if(midlet.getPassword(lock?"Kunci File":"Buka Kunci",password,lock))
            return;
        if(lock&&!password[0].equals(password[1]))
            throw new IOException("Password tidak sama");
        // An empty password is refused here, which crypt needs because it indexes the key modulo
        // its length.
        if(password[0].length()==0)
            throw new IOException("Password kosong");
        for(int k=0;k<l.length;k++){
            // Folders are skipped; each file is read whole, transformed and written back under the
            // same name.
            if(!l[k].isFolder()){
                String name=path[p]+l[k].name;
                write(session[p],name,crypt(read(session[p],name,Long.MAX_VALUE),password[0],lock));
            }
        }
        show(p,path[p]);
    }

    // RC4 keyed by the password, behind four magic bytes and four bytes of keystream that tell a
    // wrong password.
    private static byte[] crypt(byte[] data,String password,boolean lock)throws IOException{
        byte[] key=password.getBytes("UTF-8");
        int[] s=new int[256];
        for(int k=0;k<256;k++)
            s[k]=k;
        for(int k=0,j=0;k<256;k++){
            j=(j+s[k]+key[k%key.length])&255;
            int t=s[k];
            s[k]=s[j];
            s[j]=t;
        }
        // A file counts as locked only when it has at least 8 bytes and starts with MAGIC;
        // unlocking anything else throws.
        boolean locked=data.length>=8;
        for(int k=0;k<4&&locked;k++)
            locked=data[k]==MAGIC[k];
        if(!lock&&!locked)
            throw new IOException("File tidak terkunci");
        // n is the payload length: a 100-byte file locks to 108 bytes, and a 108-byte locked file
        // unlocks to 100.
        int n=lock?data.length:data.length-8;
        byte[] out=new byte[lock?n+8:n];
        // Copies MAGIC only when locking; a length of 0 copies nothing.
        System.arraycopy(MAGIC,0,out,0,lock?4:0);
        // k starts at -4: the first four keystream bytes go to out[4..7] when locking, or are
        // compared with data[4..7] when unlocking; from k=0 each further byte is XORed with one
        // payload byte.
        for(int k=-4,i=0,j=0;k<n;k++){
            i=(i+1)&255;
            j=(j+s[i])&255;
            int t=s[i];
            s[i]=s[j];
            s[j]=t;
            byte b=(byte)s[(s[i]+s[j])&255];
            if(k<0&&lock)
                out[8+k]=b;
            else if(k<0&&data[8+k]!=b)
                throw new IOException("Password salah");
            else if(lock)
                out[8+k]=(byte)(data[k]^b);
            else if(k>=0)
                out[k]=(byte)(data[8+k]^b);
        }
        return out;
    }

    private void pack(boolean pack,FileEntry[] l,int p)throws IOException{
        FtpSession s=session[p];
        for(int k=0;k<l.length;k++){
            String name=l[k].name;
            if(l[k].isFolder())
                continue;
            // Unpacking stops at the first name without .gz; files before it are already written.
            if(!pack&&!name.endsWith(".gz"))
                throw new IOException("Bukan file GZip: "+name);
            byte[] data=read(s,path[p]+name,Long.MAX_VALUE);
            ByteArrayOutputStream result=new ByteArrayOutputStream();
            if(pack){
                GZIPOutputStream gz=new GZIPOutputStream(result);
                gz.write(data);
                gz.close();
                // The original stays; packing "a.txt" adds "a.txt.gz" beside it.
                write(s,path[p]+name+".gz",result.toByteArray());
            }else{
                pump(new GZIPInputStream(new ByteArrayInputStream(data)),result,name,-1);
                // Unpacking "a.txt.gz" writes "a.txt" by dropping the last three characters; the
                // total is -1 because the unpacked size is not known in advance.
                write(s,path[p]+name.substring(0,name.length()-3),result.toByteArray());
            }
        }
        show(p,path[p]);
    }

    private void edit(String content,String name)throws TooManyLinesException{
        // The editor works on this buffer directly; EDIT and SAVE use it until closeEditor drops
        // it.
        text=new StringBuffer(content);
        editName=name;
        midlet.showTextEditor(text,name,false);
    }

    // A code is valid for one install id only.
    private boolean registered(String code){
        // Hashes the install id into a value below the modulus and maps it to seven digits,
        // 1000000 to 9999999; the code must equal that decimal string exactly.
        long h=17;
        for(int k=0;k<settings.installId.length();k++)
            h=(h*131+settings.installId.charAt(k))%999983;
        return code.equals(String.valueOf((h*7919+104729)%9000000+1000000));
    }

    /**
     * Pads to two digits: 7 gives "07", while 12 stays "12".
     */
    private static String two(int n){
        return (n<10?"0":"")+n;
    }

    /**
     * Errors are shown instead of thrown, because these callers run outside the catch in start.
     */
    private void save(){
        try{
            settings.save();
        }catch(Exception e){
            midlet.showError(e.toString());
        }
    }

    // Exit: saves the settings and closes the sessions.
    public void exit(){
        save();
        close(0);
        close(1);
        midlet.dispose();
    }

    public void connectLocal(int p){
        // On start the about shows while not registered.
        if(!started){
            started=true;
            if(!registered(settings.registrationCode))
                about();
        }
        start(LOCAL,p,null,false,false);
    }

    public void disconnect(int p){
        start(NONE,p,null,false,false);
    }

    public void parentDir(int p){
        start(UP,p,null,false,false);
    }

    public void refresh(int p){
        start(LIST,p,null,false,false);
    }

    // Opens a folder: a name in the panel's folder, or a whole path.
    public void changeDir(int p,String name,boolean wholePath){
        start(LIST,p,name,wholePath,false);
    }

    public void delete(FileEntry[] l,int p){
        start(DELETE,p,l,false,false);
    }

    public void rename(FileEntry e,int p){
        start(RENAME,p,e,false,false);
    }

    public void newFolder(int p){
        start(MKDIR,p,null,false,false);
    }

    /**
     * Only remembers the entries with their folder and session; no data moves until paste.
     */
    public void copy(FileEntry[] l,int p){
        copied=l;
        copiedPath=path[p];
        copiedSession=session[p];
    }

    public void paste(int p){
        start(PASTE,p,null,false,false);
    }

    public void upload(int p,FileEntry[] l){
        start(UPLOAD,p,l,false,false);
    }

    public void setHome(int p){
        // Without a folder there is no home; an FTP home goes into the connection object, a local
        // one into settings.
        if(path[p]==null)
            return;
        if(session[p]!=null)
            session[p].connection.home=path[p];
        else
            settings.localHome=path[p];
        save();
    }

    // Fills size, date and flags 0-2 of a local entry; an FTP entry is returned as listed.
    public FileEntry properties(FileEntry e,int p){
        // Only local panels with a folder are read; FTP entries keep what the listing parse gave
        // them.
        if(session[p]==null&&path[p]!=null){
            try{
                FileConnection fc=file(path[p]+e.name+(e.isFolder()?"/":""));
                try{
                    // directorySize(true) counts hidden files in the folder too.
                    e.size=e.isFolder()?fc.directorySize(true):fc.fileSize();
                    Calendar c=Calendar.getInstance();
                    c.setTime(new Date(fc.lastModified()));
                    // Gives year-MM-DD HH:MM; Calendar months start at 0, hence the +1.
                    e.date=c.get(Calendar.YEAR)+"-"+two(c.get(Calendar.MONTH)+1)+"-"+two(c.get(Calendar.DAY_OF_MONTH))
                        +" "+two(c.get(Calendar.HOUR_OF_DAY))+":"+two(c.get(Calendar.MINUTE));
                    e.setFlag((byte)0,fc.canRead());
                    e.setFlag((byte)1,fc.canWrite());
                    e.setFlag((byte)2,fc.isHidden());
                }finally{
                    fc.close();
                }
            }catch(Exception ex){}
        }
        return e;
    }

    // Free space of the panel's drive, -1 when unknown.
    public long freeSpace(int p){
        // FTP panels, empty panels and the list of roots have no drive to ask.
        if(session[p]!=null||path[p]==null||path[p].length()==0)
            return -1;
        try{
            FileConnection fc=file(path[p]);
            try{
                return fc.availableSize();
            }finally{
                fc.close();
            }
        }catch(Exception e){
            return -1;
        }
    }

    public void applyProperties(FileEntry e,int p){
        start(PROPERTIES,p,e,false,false);
    }

    public void lockFiles(boolean lock,FileEntry[] l,int p){
        start(LOCK,p,l,lock,false);
    }

    public void packFiles(boolean pack,FileEntry[] l,int p){
        start(PACK,p,l,pack,false);
    }

    public void storeConnection(FtpConnection connection,boolean delete){
        settings.storeConnection(connection,delete);
        save();
    }

    public void connect(FtpConnection connection,int p){
        start(CONNECT,p,connection,false,false);
    }

    public void open(FileEntry e,int p){
        start(OPEN,p,e,false,false);
    }

    public void newFile(String name,int p){
        start(NEW,p,name,false,false);
    }

    public void edit(int start,int end){
        // The first argument is the start of the text range and travels in the panel slot.
        start(EDIT,start,new Integer(end),false,false);
    }

    public void saveText(int p,boolean saveAs,boolean lock){
        start(SAVE,p,null,saveAs,lock);
    }

    public void find(boolean repeat,boolean next){
        // A search needs no panel, so 0 is passed.
        start(FIND,0,null,repeat,next);
    }

    // Closes the editor, keeping its full-screen state.
    public void closeEditor(boolean fullScreen){
        settings.editorFullScreen=fullScreen;
        text=null;
        save();
        midlet.closeTextEditor();
    }

    // Encodings for the editor, the current one among them.
    public String[] encodings(){
        // Returns these four when the current encoding is among them; otherwise the current one
        // goes first, so "windows-1250" gives five names starting with it.
        String[] known={"UTF-8","ISO-8859-1","US-ASCII","UTF-16"};
        for(int k=0;k<known.length;k++)
            if(known[k].equals(settings.encoding))
                return known;
        String[] all=new String[known.length+1];
        all[0]=settings.encoding;
        System.arraycopy(known,0,all,1,known.length);
        return all;
    }

    public void setEditorOptions(boolean landscape,String encoding,int maxKb){
        settings.editorLandscape=landscape;
        settings.encoding=encoding;
        // The limit is stored in bytes: 64 KB becomes 65536.
        settings.maxEditSize=maxKb*1024;
        save();
    }

    // Saves the settings and lists the panels again with them.
    public void applySettings(Settings settings){
        start(SETTINGS,0,null,false,false);
    }

    public void register(){
        start(REGISTER,0,null,false,false);
    }

    public void help(){
        midlet.showInfo("Bantuan","Browser:\nSoft kiri: menu\nAtas/Bawah: pilih\nFire: buka folder atau file\nKiri: folder atas\n#: tandai\n*: ganti panel\nSoft kanan: kembali, batal\n\nEditor:\nAtas/Bawah: baris\nKiri/Kanan: halaman\n#: tandai awal pilihan");
    }

    public void about(){
        midlet.showAbout("ElneNor "+midlet.getAppProperty("MIDlet-Version")+"\n\u00a9 Sample Labs\n"
            +(registered(settings.registrationCode)?"Terdaftar":"Belum terdaftar, ID: "+settings.installId));
    }

    // After the about: the nag while not registered.
    public void aboutClosed(){
        start(NAG,0,null,false,false);
    }

    public void cancel(ProgressView progress){
        // Only sets the flag; the running job sees it at its next chunk or entry and throws.
        cancelled=true;
    }
}
