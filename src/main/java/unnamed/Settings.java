/*
 * Settings and the saved connection list, kept in record 1 of one record store. The constructor
 * reads every field in the exact order that save writes them, so both methods must change
 * together. Connections are read and written by FtpConnection itself, after a count. A fresh
 * install gets a random eight-digit installId and is saved at once.
 */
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
public class Settings {

    private static final String STORE="ElneNor";

    public boolean landscape;
    public boolean showHidden;
    public boolean passive=true;
    public String anonymousPassword="guest@";
    public byte cache=8;
    /**
     * Static, so every Settings instance shares it, although it is still read and saved with each
     * record.
     */
    public static int mode;
    public boolean editorLandscape;
    public String encoding;
    public int maxEditSize=51200;
    public boolean editorFullScreen;
    public int background=0xFFFFFF;
    public int foreground=0;
    public int face=Font.FACE_SYSTEM;
    public int style=Font.STYLE_PLAIN;
    public int size=Font.SIZE_SMALL;
    /**
     * The number of connections that save writes; storeConnection and the constructor keep it
     * equal to the list size.
     */
    public int connectionCount;
    // Local folder that Koneksi Lokal opens; empty means the roots.
    public String localHome="";
    public String installId;
    public String registrationCode="";
    private Vector connections=new Vector();

    public Settings(String encoding){
        // Without an argument, falls back to the platform's default encoding property.
        this.encoding=encoding!=null?encoding:System.getProperty("microedition.encoding");
        try{
            RecordStore rs=RecordStore.openRecordStore(STORE,true);
            // An empty store keeps the field defaults above.
            if(rs.getNumRecords()>0){
                DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                landscape=in.readBoolean();
                showHidden=in.readBoolean();
                passive=in.readBoolean();
                anonymousPassword=in.readUTF();
                cache=in.readByte();
                mode=in.readInt();
                editorLandscape=in.readBoolean();
                encoding=in.readUTF();
                maxEditSize=in.readInt();
                editorFullScreen=in.readBoolean();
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
        connectionCount=connections.size();
        // No installId was read, so a first run or an unreadable record.
        if(installId==null){
            // (x & 0xFFFFFFF) is nonnegative, so the value runs from 10000000 to 99999999, always
            // eight digits.
            installId=String.valueOf(10000000+(new Random().nextInt()&0xFFFFFFF)%90000000);
            try{
                // A failing save is ignored; a new id is made again on the next start.
                save();
            }catch(Exception e){}
        }
    }

    public FtpConnection connection(int index){
        return (FtpConnection)connections.elementAt(index);
    }

    // Adds a connection to the list, or takes it out.
    void storeConnection(FtpConnection connection,boolean delete){
        // Removing first means storing a connection already listed moves it to the end rather than
        // listing it twice.
        connections.removeElement(connection);
        if(!delete)
            connections.addElement(connection);
        connectionCount=connections.size();
    }

    public void save()throws Exception{
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        DataOutputStream out=new DataOutputStream(bytes);
        out.writeBoolean(landscape);
        out.writeBoolean(showHidden);
        out.writeBoolean(passive);
        out.writeUTF(anonymousPassword);
        out.writeByte(cache);
        out.writeInt(mode);
        out.writeBoolean(editorLandscape);
        out.writeUTF(encoding);
        out.writeInt(maxEditSize);
        out.writeBoolean(editorFullScreen);
        out.writeInt(background);
        out.writeInt(foreground);
        out.writeInt(face);
        out.writeInt(style);
        out.writeInt(size);
        out.writeUTF(localHome);
        out.writeUTF(installId);
        out.writeUTF(registrationCode);
        // The count comes before the entries, because the constructor's loop reads it first.
        out.writeInt(connectionCount);
        for(int n=0;n<connectionCount;n++)
            connection(n).write(out);
        byte[] data=bytes.toByteArray();
        RecordStore rs=RecordStore.openRecordStore(STORE,true);
        try{
            if(rs.getNumRecords()>0)
                rs.setRecord(1,data,0,data.length);
            else
                rs.addRecord(data,0,data.length);
        }finally{
            // Closed on failure too, so the next open of the store is balanced.
            rs.closeRecordStore();
        }
    }
}
