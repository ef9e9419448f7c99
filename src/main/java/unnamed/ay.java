package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

// Settings and saved connections, kept in one record of one record store.
public class ay {

    private static final String STORE="ElneNor";

    public boolean f_2;
    public boolean c;
    public boolean b_2=true;
    public String a_7="guest@";
    public byte a_3=8;
    public static int i_2;
    public boolean e_2;
    public String b_4;
    public int h=51200;
    public boolean d_2;
    public int background=0xFFFFFF;
    public int foreground=0;
    public int face=Font.FACE_SYSTEM;
    public int style=Font.STYLE_PLAIN;
    public int size=Font.SIZE_SMALL;
    public int a_5;
    // Local folder that Koneksi Lokal opens; empty means the roots.
    public String localHome="";
    public String installId;
    public String registrationCode="";
    private Vector connections=new Vector();

    public ay(String encoding){
        b_4=encoding!=null?encoding:System.getProperty("microedition.encoding");
        try{
            RecordStore rs=RecordStore.openRecordStore(STORE,true);
            if(rs.getNumRecords()>0){
                DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                f_2=in.readBoolean();
                c=in.readBoolean();
                b_2=in.readBoolean();
                a_7=in.readUTF();
                a_3=in.readByte();
                i_2=in.readInt();
                e_2=in.readBoolean();
                b_4=in.readUTF();
                h=in.readInt();
                d_2=in.readBoolean();
                background=in.readInt();
                foreground=in.readInt();
                face=in.readInt();
                style=in.readInt();
                size=in.readInt();
                localHome=in.readUTF();
                installId=in.readUTF();
                registrationCode=in.readUTF();
                for(int n=in.readInt();n>0;n--)
                    connections.addElement(new FtpConnection(in));
            }
            rs.closeRecordStore();
        }catch(Exception e){}
        a_5=connections.size();
        if(installId==null){
            installId=String.valueOf(10000000+(new Random().nextInt()&0xFFFFFFF)%90000000);
            try{
                save();
            }catch(Exception e){}
        }
    }

    public FtpConnection a(int index){
        return (FtpConnection)connections.elementAt(index);
    }

    // Adds a connection to the list, or takes it out.
    void a(FtpConnection connection,boolean delete){
        connections.removeElement(connection);
        if(!delete)
            connections.addElement(connection);
        a_5=connections.size();
    }

    public void save()throws Exception{
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        DataOutputStream out=new DataOutputStream(bytes);
        out.writeBoolean(f_2);
        out.writeBoolean(c);
        out.writeBoolean(b_2);
        out.writeUTF(a_7);
        out.writeByte(a_3);
        out.writeInt(i_2);
        out.writeBoolean(e_2);
        out.writeUTF(b_4);
        out.writeInt(h);
        out.writeBoolean(d_2);
        out.writeInt(background);
        out.writeInt(foreground);
        out.writeInt(face);
        out.writeInt(style);
        out.writeInt(size);
        out.writeUTF(localHome);
        out.writeUTF(installId);
        out.writeUTF(registrationCode);
        out.writeInt(a_5);
        for(int n=0;n<a_5;n++)
            a(n).write(out);
        byte[] data=bytes.toByteArray();
        RecordStore rs=RecordStore.openRecordStore(STORE,true);
        try{
            if(rs.getNumRecords()>0)
                rs.setRecord(1,data,0,data.length);
            else
                rs.addRecord(data,0,data.length);
        }finally{
            rs.closeRecordStore();
        }
    }
}
