/*
 * Speaks the FTP control protocol over a plain or TLS socket and opens one data connection at a
 * time for transfers and listings. Each open must be paired with a close: open sends the command
 * and connects the data link, and close drops that link and reads the final reply. read keeps the
 * last reply line in reply, which check, pwd, size and open parse.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

// One FTP or FTPS session.
public class FtpSession {

    FtpConnection connection;
    private SocketConnection control;
    private InputStream in;
    private OutputStream out;
    private StreamConnection data;
    /**
     * True when open already read the 1xx reply, so close does not wait for it.
     */
    private boolean replied;
    private String reply="";

    // Connects and logs in; a refused login throws the server's reply.
    public FtpSession(FtpConnection connection,String anonymousPassword)throws IOException{
        this.connection=connection;
        control=(SocketConnection)Connector.open((connection.secure?"ssl://":"socket://")+connection.address+":"+connection.port);
        in=control.openInputStream();
        out=control.openOutputStream();
        // The greeting must be 2xx; a 3 after USER means a password is needed, while a 2 means the
        // login is already done.
        check(read(),2);
        int digit=command("USER "+(connection.anonymous?"anonymous":connection.user));
        if(digit==3)
            run("PASS "+(connection.anonymous?anonymousPassword:connection.password),2);
        else
            check(digit,2);
        // Binary type, so file bytes pass unchanged; over TLS, PBSZ 0 then PROT P protects the
        // data link, while PROT C leaves it plain.
        run("TYPE I",2);
        if(connection.secure){
            run("PBSZ 0",2);
            run(connection.clearData?"PROT C":"PROT P",2);
        }
    }

    static String readLine(InputStream in)throws IOException{
        ByteArrayOutputStream line=new ByteArrayOutputStream();
        int b;
        // Reads up to LF and drops CR; at the end of the stream a partial line is returned, and
        // null only when nothing was read.
        while((b=in.read())!='\n'){
            if(b<0){
                if(line.size()==0)
                    return null;
                break;
            }
            if(b!='\r')
                line.write(b);
        }
        return new String(line.toByteArray(),"UTF-8");
    }

    // Reads a reply, of one line or more, and returns its first digit.
    private int read()throws IOException{
        String line=readLine(in);
        // A '-' as fourth character starts a multi-line reply, which ends at a line starting with
        // the same code and a space, as "230-" up to "230 ".
        if(line!=null&&line.length()>3&&line.charAt(3)=='-'){
            String end=line.substring(0,3)+" ";
            while(line!=null&&!line.startsWith(end))
                line=readLine(in);
        }
        if(line==null||line.length()<3)
            throw new IOException("Koneksi terputus");
        reply=line;
        return line.charAt(0)-'0';
    }

    private void check(int digit,int expected)throws IOException{
        if(digit!=expected)
            throw new IOException(reply);
    }

    private void send(String command)throws IOException{
        out.write((command+"\r\n").getBytes("UTF-8"));
        out.flush();
    }

    // Sends a command and returns the first digit of its reply.
    public int command(String command)throws IOException{
        send(command);
        return read();
    }

    // Sends a command; a reply that does not start with the expected digit throws.
    public void run(String command,int expected)throws IOException{
        check(command(command),expected);
    }

    public String pwd()throws IOException{
        run("PWD",2);
        int start=reply.indexOf('"'),end=reply.lastIndexOf('"');
        // Takes the quoted folder from a reply such as 257 "/pub" and adds a slash, giving
        // "/pub/"; a reply without quotes gives "/".
        String dir=end>start?reply.substring(start+1,end):"/";
        return dir.endsWith("/")?dir:dir+"/";
    }

    // Size of a file, -1 when the server does not tell.
    public long size(String path)throws IOException{
        // For the reply "213 1024" the text after the code gives 1024.
        return command("SIZE "+path)==2?Long.parseLong(reply.substring(4).trim()):-1;
    }

    // Sends a transfer command and opens its data connection.
    public StreamConnection open(String command)throws IOException{
        String address=null;
        ServerSocketConnection server=null;
        int mode=connection.mode;
        data=null;
        if(connection.passive){
            run("PASV",2);
            int[] n=new int[6];
            int at=reply.indexOf('(');
            for(int k=0;k<6;k++){
                // Reads six numbers between '(' and ')': four for the host, then the port as two
                // bytes, so 19 and 137 give 19*256+137 = 5001. passiveServer uses the control
                // address instead of the reported host.
                int next=k<5?reply.indexOf(',',at+1):reply.indexOf(')',at+1);
                n[k]=Integer.parseInt(reply.substring(at+1,next).trim());
                at=next;
            }
            address=(connection.secure&&!connection.clearData?"ssl://":"socket://")
                +(connection.passiveServer?connection.address:n[0]+"."+n[1]+"."+n[2]+"."+n[3])+":"+(n[4]*256+n[5]);
            // Mode bit value 1: the data connection opens before the command.
            if((mode&1)!=0)
                data=(StreamConnection)Connector.open(address);
        }else{
            // Active mode: listens on any free port and sends it in PORT, high byte then low byte;
            // mode is forced to 2 so the 1xx reply is read before the accept.
            server=(ServerSocketConnection)Connector.open("socket://:0");
            int port=server.getLocalPort();
            // Some hosts put a host name and a slash before the address.
            String local=control.getLocalAddress();
            run("PORT "+local.substring(local.indexOf('/')+1).replace('.',',')+","+(port>>8)+","+(port&255),2);
            mode=2;
        }
        send(command);
        // Mode bit value 2: the 1xx reply comes before any data moves.
        replied=(mode&2)!=0;
        if(replied&&read()!=1){
            if(data!=null)
                data.close();
            if(server!=null)
                server.close();
            throw new IOException(reply);
        }
        if(server!=null){
            data=(StreamConnection)server.acceptAndOpen();
            server.close();
        }else if(data==null){
            data=(StreamConnection)Connector.open(address);
        }
        return data;
    }

    // Closes the data connection and reads the transfer's last reply.
    public void close()throws IOException{
        if(data!=null)
            data.close();
        data=null;
        int digit=read();
        // If open did not read the 1xx reply, it may arrive now, before the final 2xx.
        if(!replied&&digit==1)
            digit=read();
        check(digit,2);
    }

    // Lists a folder, entries parsed from Unix LIST lines, without . and ..
    public void list(String dir,Vector entries)throws IOException{
        // -a asks the server to include dot files; close afterwards reads the transfer's final
        // reply.
        InputStream lines=open("LIST -a "+dir).openInputStream();
        try{
            String line;
            while((line=readLine(lines))!=null){
                FileEntry e=parse(line);
                if(e!=null&&!e.name.equals(".")&&!e.name.equals(".."))
                    entries.addElement(e);
            }
        }finally{
            lines.close();
            close();
        }
    }

    // perms links owner group size month day time-or-year name
    static FileEntry parse(String line){
        String[] field=new String[8];
        int at=0;
        for(int k=0;k<8;k++){
            while(at<line.length()&&line.charAt(at)==' ')
                at++;
            int start=at;
            while(at<line.length()&&line.charAt(at)!=' ')
                at++;
            field[k]=line.substring(start,at);
        }
        // A line with too few fields, such as a total line, has nothing left for a name and gives
        // null; the name is everything after one space, so names with spaces stay whole.
        if(at+1>=line.length())
            return null;
        String name=line.substring(at+1);
        // Symlinks are listed as name -> target; only the name is kept.
        if(field[0].charAt(0)=='l'&&name.indexOf(" -> ")>0)
            name=name.substring(0,name.indexOf(" -> "));
        FileEntry e=new FileEntry(name,field[0].charAt(0)=='d');
        try{
            // A size field that is not a number means the line is not an entry.
            e.size=Long.parseLong(field[4]);
        }catch(NumberFormatException nfe){
            return null;
        }
        e.owner=field[2];
        e.group=field[3];
        e.permission=field[0];
        e.date=field[5]+" "+field[6]+" "+field[7];
        e.setFlag((byte)0,field[0].length()>2&&field[0].charAt(1)=='r');
        e.setFlag((byte)1,field[0].length()>2&&field[0].charAt(2)=='w');
        // Flag 2 marks dot-names as hidden, and flag 5 marks the entry as remote.
        e.setFlag((byte)2,name.startsWith("."));
        e.setFlag((byte)5,true);
        return e;
    }

    /**
     * Errors are ignored so the control socket is closed even when QUIT fails.
     */
    public void quit(){
        try{
            command("QUIT");
        }catch(IOException e){}
        try{
            control.close();
        }catch(IOException e){}
    }
}
