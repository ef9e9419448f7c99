/*
 * Holds one saved FTP server entry and reads or writes it on a data stream for storage; FtpSession
 * reads these fields when it connects and opens data links.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One saved FTP connection.
public class FtpConnection {

    public String name="";
    public String address="";
    public String user="";
    public String password="";
    public boolean anonymous;
    public int port=21;
    public boolean passive;
    public boolean secure;
    public boolean clearData;
    public boolean passiveServer;
    /**
     * Bit field read by FtpSession.open: value 1 opens a passive data link before the command,
     * value 2 waits for the 1xx reply before any data moves.
     */
    public int mode;
    // Folder listed after connecting; empty means the server's current folder.
    public String home="";

    public FtpConnection(){
    }

    /**
     * Field order must match write exactly: five strings, two ints, five booleans.
     */
    FtpConnection(DataInputStream in)throws IOException{
        name=in.readUTF();
        address=in.readUTF();
        user=in.readUTF();
        password=in.readUTF();
        home=in.readUTF();
        port=in.readInt();
        mode=in.readInt();
        anonymous=in.readBoolean();
        passive=in.readBoolean();
        secure=in.readBoolean();
        clearData=in.readBoolean();
        passiveServer=in.readBoolean();
    }

    void write(DataOutputStream out)throws IOException{
        out.writeUTF(name);
        out.writeUTF(address);
        out.writeUTF(user);
        out.writeUTF(password);
        out.writeUTF(home);
        out.writeInt(port);
        out.writeInt(mode);
        out.writeBoolean(anonymous);
        out.writeBoolean(passive);
        out.writeBoolean(secure);
        out.writeBoolean(clearData);
        out.writeBoolean(passiveServer);
    }
}
