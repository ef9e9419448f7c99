package unnamed;

// What the device offers.
public class i {

    // FileConnection (JSR-75) is there.
    public static boolean a_2(){
        return System.getProperty("microedition.io.file.FileConnection.version")!=null;
    }

    // The device has TLS sockets.
    public static boolean b(){
        try{
            Class.forName("javax.microedition.io.SecureConnection");
            return true;
        }catch(Throwable t){
            return false;
        }
    }
}
