package unnamed;

// One file or folder of a listing.
public class FileEntry {

    // Flags: 0 readable, 1 writable, 2 hidden, 3 folder, 4 marked, 5 remote entry.
    public static final byte FOLDER=3,MARKED=4;

    public String name;
    public String date="";
    public long size;
    public String owner="";
    public String group="";
    public String permission="";
    private int flags;

    public FileEntry(String name,boolean folder){
        this.name=name;
        setFlag(FOLDER,folder);
    }

    public boolean isFolder(){
        return hasFlag(FOLDER);
    }

    public boolean hasFlag(byte flag){
        return (flags&1<<flag)!=0;
    }

    public void setFlag(byte flag,boolean on){
        if(on)
            flags|=1<<flag;
        else
            flags&=~(1<<flag);
    }
}
