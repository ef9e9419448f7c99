package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One saved FTP connection.
public class av {

    public String b="";
    public String a="";
    public String c="";
    public String d="";
    public boolean a_2;
    public int a_3=21;
    public boolean b_2;
    public boolean c_2;
    public boolean d_2;
    public boolean e;
    public int b_3;
    // Folder listed after connecting; empty means the server's current folder.
    public String home="";

    public av(){
    }

    av(DataInputStream in)throws IOException{
        b=in.readUTF();
        a=in.readUTF();
        c=in.readUTF();
        d=in.readUTF();
        home=in.readUTF();
        a_3=in.readInt();
        b_3=in.readInt();
        a_2=in.readBoolean();
        b_2=in.readBoolean();
        c_2=in.readBoolean();
        d_2=in.readBoolean();
        e=in.readBoolean();
    }

    void write(DataOutputStream out)throws IOException{
        out.writeUTF(b);
        out.writeUTF(a);
        out.writeUTF(c);
        out.writeUTF(d);
        out.writeUTF(home);
        out.writeInt(a_3);
        out.writeInt(b_3);
        out.writeBoolean(a_2);
        out.writeBoolean(b_2);
        out.writeBoolean(c_2);
        out.writeBoolean(d_2);
        out.writeBoolean(e);
    }
}
