package unnamed;

// One file or folder of a listing.
public class r {

    // Flags: 0 readable, 1 writable, 2 hidden, 3 folder, 4 marked, 5 remote entry.
    public static final byte FOLDER=3,MARKED=4;

    public String d;
    public String e="";
    public long a_2;
    public String b="";
    public String c="";
    public String a_3="";
    private int flags;

    public r(String name,boolean folder){
        d=name;
        a(FOLDER,folder);
    }

    public boolean a(){
        return a(FOLDER);
    }

    public boolean a(byte flag){
        return (flags&1<<flag)!=0;
    }

    public void a(byte flag,boolean on){
        if(on)
            flags|=1<<flag;
        else
            flags&=~(1<<flag);
    }
}
