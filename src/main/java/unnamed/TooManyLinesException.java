package unnamed;

// The text needs more lines than the editor can hold.
public class TooManyLinesException extends Exception {

    public TooManyLinesException(int maxLines){
        super("Teks terlalu panjang, editor hanya bisa menampung "+maxLines+" baris");
    }
}
