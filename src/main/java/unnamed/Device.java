package unnamed;

// What the device offers.
public class Device {

    // FileConnection (JSR-75) is there.
    public static boolean hasFileConnection(){
        return System.getProperty("microedition.io.file.FileConnection.version")!=null;
    }

    // The device has TLS sockets.
    public static boolean hasSecureSockets(){
        try{
            Class.forName("javax.microedition.io.SecureConnection");
            return true;
        }catch(Throwable t){
            return false;
        }
    }
}
