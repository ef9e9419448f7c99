package unnamed;

// The text needs more lines than the editor can hold.
public class bt extends Exception {

    public bt(int maxLines){
        super("Teks terlalu panjang, editor hanya bisa menampung "+maxLines+" baris");
    }
}
