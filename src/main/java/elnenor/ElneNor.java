/*
 * Runs a two-pane file browser with a built-in text editor on the MIDP lcdui toolkit, and hands
 * file, FTP, settings and editing work to a Controller. Selections from custom Menu trees arrive
 * in menuCommandAction, and lcdui Command presses arrive in commandAction. Both dispatch on the
 * current screen, and most act on the pane picked by viewController.active. Forms are built lazily
 * by getter methods, and several are set to null when they close, so each opening starts fresh and
 * is filled from Settings. Confirm, password and text-input dialogs block the thread that calls
 * them until a command handler wakes it through waitThread.
 */
package elnenor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Controller;
import unnamed.Device;
import unnamed.FileEntry;
import unnamed.FileView;
import unnamed.FtpConnection;
import unnamed.Menu;
import unnamed.ProgressView;
import unnamed.Screen;
import unnamed.Settings;
import unnamed.SplashScreen;
import unnamed.TextEditor;
import unnamed.TooManyLinesException;
import unnamed.View;
import unnamed.ViewController;

/**
 * Handles Commands for every form and alert it builds, because each one registers this object as
 * its listener. It handles item changes only for the connection form, the only form given this
 * object as its ItemStateListener. Menu objects call back into menuCommandAction.
 */
public class ElneNor extends MIDlet implements CommandListener, ItemStateListener {

    /**
     * Positions matter: menuCommandAction handles index 6 and index 8 itself, and browserScreen
     * hangs submenus on indexes 0, 1, 2, 3, 4, 5 and 7.
     */
    private static final String[] menuMain=new String[]{"Koneksi","Pilihan","Edit","Proteksi","Pack","Editor Teks","Properties..","Moby Info","Keluar.."};
    /**
     * Index 1 carries the saved-connections submenu, which refreshConnectionMenu rebuilds. Indexes
     * 0 and 2 are handled directly in menuCommandAction.
     */
    private static final String[] connectionMenuItems=new String[]{"Koneksi Lokal..","Koneksi Remote","Tak Ada Koneksi.."};
    private static final String[] fileMenuItems=new String[]{"Kembali..","Hapus..","Ganti Nama..","Folder Baru..","Refresh.."};
    private static final String[] editMenuItems=new String[]{"Copy","Paste","UpLoad..","Set Home","Pilih Semua","Tak Memilih"};
    private static final String[] protectMenuItems=new String[]{"Kunci File..","Buka Kunci.."};
    private static final String[] openMenuItems=new String[]{"Buka..","Buat File","Pengaturan Editor.."};
    private static final String[] helpMenuItems=new String[]{"Pengaturan..","Mendaftar..","Bantuan..","Info Software.."};
    /**
     * newFileNames is read with the same index. Entry 0 passes null as the name to
     * controller.newFile, and entry 1 passes "new_file.html".
     */
    private static final String[] newFileMenuItems=new String[]{"File Kosong.TXT..","Document HTML.."};
    private static final String[] packMenuItems=new String[]{"GZip..        ","GUnZip.."};
    private static final String[] newFileNames=new String[]{null,"new_file.html"};

    /**
     * Kept so refreshConnectionMenu can replace the submenu at its index 1 each time the saved
     * connections change.
     */
    private Menu connectionSubmenu;
    /**
     * Indexes 4 and 6 open the find and style submenus and are missing from the editor switch in
     * menuCommandAction. The other indexes lead straight to an action there.
     */
    private static final String[] editorMenuItems=new String[]{"Edit..","Simpan..","Simpan Sebagai..","Simpan Dan Kunci..","Cari","Layar Penuh","Tingkat Lanjut","Tutup.."};
    private static final String[] styleMenuItems=new String[]{"Warna Background","Warna Teks","Font Face","Jenis Huruf","Ukuran Teks.."};
    /**
     * colorNames and colorValues are read with the same menu index by both color submenus, so they
     * must keep the same length and order.
     */
    private static final String[] colorNames=new String[]{"Hitam","Putih","Gray","Biru Gelap","Pink Terang","Olive Drab","Emas","Steel Biru","Merah Gelap","Lime"};
    private static final int[] colorValues=new int[]{0,16777215,5921370,1644912,16752063,7048739,16766720,11584734,9109504,11534160};
    /**
     * Each names array pairs with the values array after it by index, as fontFaceMenu,
     * fontStyleMenu and fontSizeMenu select into them.
     */
    private static final String[] fontFaceNames=new String[]{"Sistem","Proporsional","Mono Space"};
    private static final int[] fontFaceValues=new int[]{Font.FACE_SYSTEM,Font.FACE_PROPORTIONAL,Font.FACE_MONOSPACE};
    private static final String[] fontStyleNames=new String[]{"Plain","Tebal","Miring"};
    private static final int[] fontStyleValues=new int[]{Font.STYLE_PLAIN,Font.STYLE_BOLD,Font.STYLE_ITALIC};
    private static final String[] fontSizeNames=new String[]{"Kecil","Normal","Besar"};
    private static final int[] fontSizeValues=new int[]{Font.SIZE_SMALL,Font.SIZE_MEDIUM,Font.SIZE_LARGE};
    private static final String[] findMenuItems=new String[]{"Cari..","Cari Berikutnya","Cari Sebelumnya"};

    /**
     * Stays null when the device lacks FileConnection. Nearly every other method dereferences it,
     * so only the fatal-error path runs in that case.
     */
    private Controller controller=null;
    private Screen browserScreen=null;

    /**
     * closeTextEditor sets editorScreen and editor to null, so the next editor opening rebuilds
     * them from current Settings.
     */
    private Screen editorScreen=null;
    private TextEditor editor=null;
    /**
     * One ProgressView is shared. progressView() moves it under whichever screen is showing at the
     * time of each request.
     */
    private ProgressView progress=null;
    /**
     * Set only on the FileConnection path, so repeated startApp calls after the first successful
     * setup do nothing.
     */
    private boolean started=false;


    /**
     * Always indexed by viewController.active or by the pane index the controller passes in.
     */
    private FileView[] fileViews=new FileView[2];
    private ViewController viewController=null;

    /**
     * Holds the connection shown in connectionForm. loadConnection sets it, readConnectionFields
     * writes the form into it, and connect clears it afterwards.
     */
    private FtpConnection editedConnection=null;
    /**
     * confirmResult and cancelled are written by commandAction just before notifyInput(), and read
     * by the blocked dialog method once it wakes.
     */
    private boolean confirmResult=false;
    private boolean cancelled=false;
    private boolean aboutShown=false;
    private boolean fatalError=false;
    private boolean noFileConnection=false;
    /**
     * Holds the thread parked in waitForInput. notifyInput synchronizes on the same object to wake
     * it.
     */
    private Thread waitThread=null;
    /**
     * The entry the properties form edits. applyProperties writes the form's flags back into it
     * and then clears it.
     */
    private FileEntry propertiesFile=null;

    /**
     * Picks which set of menu ids menuCommandAction checks, which screen showMainScreen returns
     * to, and which view parents the progress bar.
     */
    private boolean inTextEditor=false;

    /**
     * Zero until editBox().setMaxSize has been called. Afterwards it holds the maximum the TextBox
     * actually accepted, which MIDP may set lower than the 2500 asked for.
     */
    private int maxEditSize=0;

    /**
     * Mirrors box 1 of secureChoice, so itemStateChanged can tell a real toggle of that box from
     * changes to other boxes.
     */
    private boolean secureMode=false;

    /**
     * browserScreen() overwrites these with the ids of the Menu objects it creates.
     * menuCommandAction compares incoming ids against them.
     */
    public int mainMenuId=0;
    public int connectionMenuId=1;
    public int fileMenuId=2;
    public int editMenuId=3;
    public int protectMenuId=4;
    public int openMenuId=5;
    public int helpMenuId=6;
    public int newFileMenuId=7;
    public int packMenuId=8;
    /**
     * Set by refreshConnectionMenu to the id of the newest saved-connections submenu.
     */
    public int connectionListId;

    /**
     * Assigned in editorScreen(). They are compared only while inTextEditor is true, so they never
     * get mixed up with the browser menu ids.
     */
    public int editorMenuId=0;
    public int findMenuId=2;
    public int colorBgMenuId=3;
    public int colorTextMenuId=4;
    public int fontFaceMenuId=5;
    public int fontStyleMenuId=6;
    public int fontSizeMenuId=7;


    /**
     * Each public field is filled by the private getter of the same name. Fields that are set to
     * null after a form closes get rebuilt on next use.
     */
    public Command okCommand;
    public Alert errorAlert;
    public Command backCommand;
    public Alert confirmAlert;
    public Form connectionForm;
    public TextField addressField;
    public TextField userField;
    public TextField passwordField;
    public ChoiceGroup anonymousChoice;
    public TextField portField;
    public TextBox editBox;
    public Form infoForm;
    public StringItem infoText;
    public Form settingsForm;
    public TextField cacheSizeField;
    public ChoiceGroup settingsChoice;
    public TextField anonPasswordField;
    public Form propertiesForm;
    public StringItem propertiesText;
    public ChoiceGroup propertiesChoice;
    public Form passwordForm;
    public TextField passwordInput;
    public Form textEditorForm;
    public ChoiceGroup encodingChoice;
    public TextField maxEditSizeField;
    public ChoiceGroup connectionModeChoice;
    public StringItem settingsNote;
    public Command saveCommand;
    public Command deleteCommand;
    public TextField nameField;
    public ChoiceGroup landscapeChoice;
    public ChoiceGroup secureChoice;
    public ChoiceGroup modeChoice;
    public StringItem modeNote;
    
    /**
     * okCommand and backCommand are shared by several displayables, so dispatch tests the
     * displayable first and the command second.
     */
    public void commandAction(Command com, Displayable dis) {
        // Both branches set the result before waking the thread blocked in confirm(), because that
        // thread reads confirmResult right after it resumes.
        if(dis==confirmAlert){
            if(com==backCommand){
                confirmResult=false;
                notifyInput();
            }else if(com==okCommand){
                confirmResult=true;
                notifyInput();
            }
        }else if(dis==connectionForm){
            if(com==backCommand){
                showMainScreen();
            }else if(com==deleteCommand){
                deleteConnection();
            }else if(com==okCommand){
                showMainScreen();
                connect();
            }else if(com==saveCommand){
                saveConnection();
            }
        }else if(dis==errorAlert){
            if(com==okCommand){
                if(fatalError){
                    // With fatalError set, OK ends the app. When FileConnection is missing the
                    // controller was never built, so notifyDestroyed is called directly instead of
                    // controller.exit().
                    Display.getDisplay(this).setCurrent(null);
                    if(noFileConnection)
                        dispose();
                    else
                        controller.exit();
                }else
                    showMainScreen();
            }
        }else if(dis==infoForm){
            if(com==okCommand){
                showMainScreen();
                // Closing the about text hands control back through controller.aboutClosed().
                if(aboutShown)
                    closeAbout();
            }
        }else if(dis==editBox){
            // editBox and passwordForm set cancelled rather than a result, and the waiting
            // getInputText or getPassword reads it after waking.
            if(com==backCommand){
                cancelled=true;
                notifyInput();
            }else if(com==okCommand){
                cancelled=false;
                notifyInput();
            }
        }else if(dis==propertiesForm){
            // Back passes true, so applyProperties skips the flag changes but still tears the form
            // down.
            if(com==backCommand)
                applyProperties(true);
            else if(com==okCommand)
                applyProperties(false);
        }else if(dis==passwordForm){
            if(com==backCommand){
                cancelled=true;
                notifyInput();
            }else if(com==okCommand){
                cancelled=false;
                notifyInput();
            }
        }else if(dis==settingsForm){
            // Settings and editor-option forms follow the same rule: Back discards changes, and
            // both paths set the form's items to null.
            if(com==backCommand){
                applySettings(true);
            }else if(com==okCommand){
                applySettings(false);
            }
        }else if(dis==textEditorForm){
            if(com==backCommand){
                applyEditorOptions(true);
            }else if(com==okCommand){
                applyEditorOptions(false);
            }
        }
    }
    
    /**
     * A single OK command with priority 1 is added to every form and alert here. That is why
     * commandAction must check the displayable first.
     */
    private Command okCommand(){
        if(okCommand==null){
            okCommand=new Command("OK",Command.OK,1);
        }
        return okCommand;
    }
    
    /**
     * The FOREVER timeout keeps the alert up until OK is pressed. Adding OK replaces the Alert's
     * default dismiss command, so dismissal always goes through commandAction.
     */
    private Alert errorAlert(){
        if(errorAlert==null){
            errorAlert=new Alert("Error Om..Tante..!!!","",null,AlertType.ALARM);
            errorAlert.addCommand(okCommand());
            errorAlert.setCommandListener(this);
            errorAlert.setTimeout(Alert.FOREVER);
        }
        return errorAlert;
    }
    
    private Command backCommand(){
        if(backCommand==null){
            backCommand=new Command("Kembali",Command.BACK,2);
        }
        return backCommand;
    }
    
    /**
     * Offers OK and Back, which commandAction turns into confirmResult true or false for the
     * thread blocked in confirm().
     */
    private Alert confirmAlert(){
        if(confirmAlert==null){
            confirmAlert=new Alert("Confirm","",null,AlertType.CONFIRMATION);
            confirmAlert.addCommand(okCommand());
            confirmAlert.addCommand(backCommand());
            confirmAlert.setCommandListener(this);
            confirmAlert.setTimeout(Alert.FOREVER);
        }
        return confirmAlert;
    }
    
    /**
     * The ItemStateListener registration is what lets itemStateChanged react when FTPS is toggled
     * in secureChoice.
     */
    private Form connectionForm(){
        if(connectionForm==null){
            connectionForm=new Form("Koneksi",new Item[]{
                nameField(),addressField(),anonymousChoice(),userField(),passwordField(),portField(),secureChoice(),modeNote(),modeChoice()
            });
            connectionForm.addCommand(okCommand());
            connectionForm.addCommand(backCommand());
            connectionForm.addCommand(saveCommand());
            connectionForm.addCommand(deleteCommand());
            connectionForm.setCommandListener(this);
            connectionForm.setItemStateListener(this);
        }
        return connectionForm;
    }
    
    private TextField addressField(){
        if(addressField==null){
            addressField=new TextField("Alamat:","",120,TextField.NON_PREDICTIVE);
        }
        return addressField;
    }
    
    private TextField userField(){
        if(userField==null){
            userField=new TextField("Pengguna:","",120,TextField.ANY);
        }
        return userField;
    }
    
    private TextField passwordField(){
        if(passwordField==null){
            passwordField=new TextField("Password:","",120,TextField.PASSWORD | TextField.NON_PREDICTIVE);
        }
        return passwordField;
    }
    
    private ChoiceGroup anonymousChoice(){
        if(anonymousChoice==null){
            anonymousChoice=new ChoiceGroup(null,Choice.MULTIPLE,new String[]{"Anonymous Login"},new Image[]{null});
            anonymousChoice.setSelectedFlags(new boolean[]{false});
        }
        return anonymousChoice;
    }
    
    private TextField portField(){
        if(portField==null){
            // Five digits allow values up to 99999. readConnectionFields keeps the old port when
            // the value is above 65535.
            portField=new TextField("Port:\n","21",5,TextField.NUMERIC);
        }
        return portField;
    }
    
    private TextBox editBox(){
        if(editBox==null){
            // Created with ANY. getInputText discards it and builds a new one whenever it needs
            // different constraints.
            editBox=new TextBox("","",120,TextField.ANY);
            editBox.addCommand(okCommand());
            editBox.addCommand(backCommand());
            editBox.setCommandListener(this);
        }
        return editBox;
    }
    
    private Form infoForm(){
        if(infoForm==null){
            infoForm=new Form("",new Item[]{
                infoText()
            });
            infoForm.addCommand(okCommand());
            infoForm.setCommandListener(this);
        }
        return infoForm;
    }
    
    private StringItem infoText(){
        if(infoText==null){
            infoText=new StringItem("","");
        }
        return infoText;
    }
    
    private Form settingsForm(){
        if(settingsForm==null){
            settingsForm=new Form("Pengaturan",new Item[]{
                settingsChoice(),anonPasswordField(),cacheSizeField(),settingsNote(),connectionModeChoice()
            });
            settingsForm.addCommand(okCommand());
            settingsForm.addCommand(backCommand());
            settingsForm.setCommandListener(this);
        }
        return settingsForm;
    }
    
    private TextField cacheSizeField(){
        if(cacheSizeField==null){
            cacheSizeField=new TextField("Ukuran Cache","",2,TextField.NUMERIC);
        }
        return cacheSizeField;
    }
    
    private ChoiceGroup settingsChoice(){
        if(settingsChoice==null){
            // Box 0 maps to landscape, box 1 to showHidden and box 2 to passive, in both
            // loadSettings and applySettings.
            settingsChoice=new ChoiceGroup("",ChoiceGroup.MULTIPLE,new String[]{"Landscape","Lihat & Sembunyikan Files","Passive Mode FTP"},new Image[]{null,null,null});
            settingsChoice.setSelectedFlags(new boolean[]{false,false,false});
        }
        return settingsChoice;
    }
    
    private TextField anonPasswordField(){
        if(anonPasswordField==null){
            anonPasswordField=new TextField("Password Anonymous","",120,TextField.NON_PREDICTIVE);
        }
        return anonPasswordField;
    }
    
    private Form propertiesForm(){
        if(propertiesForm==null){
            propertiesForm=new Form("Properties",new Item[]{
                propertiesText(),propertiesChoice()
            });
            propertiesForm.addCommand(okCommand());
            propertiesForm.addCommand(backCommand());
            propertiesForm.setCommandListener(this);
        }
        return propertiesForm;
    }
    
    private StringItem propertiesText(){
        if(propertiesText==null){
            propertiesText=new StringItem("","");
        }
        return propertiesText;
    }
    
    private ChoiceGroup propertiesChoice(){
        if(propertiesChoice==null){
            // Box i mirrors FileEntry flag i for i from 0 to 2, in both showProperties and
            // applyProperties.
            propertiesChoice=new ChoiceGroup("",Choice.MULTIPLE,new String[]{"Selalu Baca","Selalu Tulis","Sembunyikan"},new Image[]{null,null,null});
            propertiesChoice.setSelectedFlags(new boolean[]{false,false,false});
        }
        return propertiesChoice;
    }
    
    private Form passwordForm(){
        if(passwordForm==null){
            passwordForm=new Form("Masukkan Password",new Item[]{
                passwordInput()
            });
            passwordForm.addCommand(okCommand());
            passwordForm.addCommand(backCommand());
            passwordForm.setCommandListener(this);
        }
        return passwordForm;
    }
    
    private TextField passwordInput(){
        if(passwordInput==null){
            passwordInput=new TextField("Password","",120,TextField.ANY | TextField.PASSWORD);
        }
        return passwordInput;
    }
    
    private Form textEditorForm(){
        if(textEditorForm==null){
            textEditorForm=new Form("Editor Teks",new Item[]{
                landscapeChoice(),encodingChoice(),maxEditSizeField()
            });
            textEditorForm.addCommand(okCommand());
            textEditorForm.addCommand(backCommand());
            textEditorForm.setCommandListener(this);
        }
        return textEditorForm;
    }
    
    private ChoiceGroup encodingChoice(){
        if(encodingChoice==null){
            // Starts empty, and loadEditorOptions appends the controller's encodings. Because
            // applyEditorOptions sets it to null, each opening starts empty again and entries are
            // never appended twice.
            encodingChoice=new ChoiceGroup("Encoding",Choice.POPUP,new String[]{
                
            },new Image[]{
                
            });
            encodingChoice.setSelectedFlags(new boolean[]{
                
            });
        }
        return encodingChoice;
    }
    
    private TextField maxEditSizeField(){
        if(maxEditSizeField==null){
            // Shown in kilobytes: loadEditorOptions divides settings.maxEditSize by 1024, and
            // applyEditorOptions passes the typed number to the controller without scaling it.
            maxEditSizeField=new TextField("Ukuran Max File Untuk Di Edit (Kb)","",3,TextField.NUMERIC);
        }
        return maxEditSizeField;
    }
    
    private ChoiceGroup connectionModeChoice(){
        if(connectionModeChoice==null){
            // Four exclusive choices, whose selected index is copied into the static
            // Settings.mode.
            connectionModeChoice=new ChoiceGroup("Mode Koneksi Standard FTP",Choice.EXCLUSIVE,new String[]{"0","1","2","3"},new Image[]{null,null,null,null});
            connectionModeChoice.setSelectedFlags(new boolean[]{true,false,false,false});
        }
        return connectionModeChoice;
    }
    
    private StringItem settingsNote(){
        if(settingsNote==null){
            settingsNote=new StringItem("Pengaturan:","Only change these settings if you are having connection problems. Please see the documentation to find out more.");
        }
        return settingsNote;
    }
    
    private Command saveCommand(){
        if(saveCommand==null){
            saveCommand=new Command("Simpan",Command.OK,2);
        }
        return saveCommand;
    }
    
    private Command deleteCommand(){
        if(deleteCommand==null){
            deleteCommand=new Command("Hapus",Command.OK,3);
        }
        return deleteCommand;
    }
    
    private TextField nameField(){
        if(nameField==null){
            nameField=new TextField("Nama:","",20,TextField.ANY);
        }
        return nameField;
    }
    
    private ChoiceGroup landscapeChoice(){
        if(landscapeChoice==null){
            landscapeChoice=new ChoiceGroup(null,Choice.MULTIPLE,new String[]{"Landscape"},new Image[]{null});
            landscapeChoice.setSelectedFlags(new boolean[]{false});
        }
        return landscapeChoice;
    }
    
    private ChoiceGroup secureChoice(){
        if(secureChoice==null){
            secureChoice=new ChoiceGroup(null,Choice.MULTIPLE,new String[]{"Passive Mode","Secure FTPS Mode (Implicit SSL/TLS see documentation)","Hapus Saluran Data FTPS","Server Untuk Passive Mode"},new Image[]{null,null,null,null});
            secureChoice.setSelectedFlags(new boolean[]{false,false,false,false});
        }
        return secureChoice;
    }
    
    private ChoiceGroup modeChoice(){
        if(modeChoice==null){
            // Starts with nothing selected. loadConnection selects the connection's mode before
            // the form is shown.
            modeChoice=new ChoiceGroup("Mode Koneksi FTP",Choice.EXCLUSIVE,new String[]{"0","1","2","3"},new Image[]{null,null,null,null});
            modeChoice.setSelectedFlags(new boolean[]{false,false,false,false});
        }
        return modeChoice;
    }
    
    private StringItem modeNote(){
        if(modeNote==null){
            modeNote=new StringItem("Pengaturan:","Only change this if you are having connection problems (see documentation)");
        }
        return modeNote;
    }
    
    
    /**
     * Built once. It reads settings.landscape only when the controller already exists, which is
     * why startApp creates the controller first.
     */
    private Screen browserScreen(){
        if(browserScreen==null){
            browserScreen=new Screen(this,controller!=null&&controller.settings.landscape);
            browserScreen.showMenu(null);
            Menu mainMenu=new Menu(menuMain,browserScreen,this);
            browserScreen.menu=mainMenu;

            Menu connectionMenu=new Menu(connectionMenuItems,browserScreen,this);
            mainMenu.setSubmenu(connectionMenu,0);
            connectionSubmenu=connectionMenu;

            Menu fileMenu=new Menu(fileMenuItems,browserScreen,this);
            mainMenu.setSubmenu(fileMenu,1);

            Menu editMenu=new Menu(editMenuItems,browserScreen,this);
            mainMenu.setSubmenu(editMenu,2);

            Menu protectMenu=new Menu(protectMenuItems,browserScreen,this);
            mainMenu.setSubmenu(protectMenu,3);

            Menu openMenu=new Menu(openMenuItems,browserScreen,this);
            mainMenu.setSubmenu(openMenu,5);

            Menu helpMenu=new Menu(helpMenuItems,browserScreen,this);
            mainMenu.setSubmenu(helpMenu,7);

            Menu newFileMenu=new Menu(newFileMenuItems,browserScreen,this);
            // Hangs the new-file menu under the open menu at index 1, so it is nested one level
            // deeper than the other submenus.
            openMenu.setSubmenu(newFileMenu,1);

            Menu packMenu=new Menu(packMenuItems,browserScreen,this);
            mainMenu.setSubmenu(packMenu,4);


            // Copied after all menus exist. menuCommandAction matches incoming ids against these
            // fields, not against the Menu objects.
            mainMenuId=mainMenu.id;
            connectionMenuId=connectionMenu.id;
            fileMenuId=fileMenu.id;
            editMenuId=editMenu.id;
            protectMenuId=protectMenu.id;
            openMenuId=openMenu.id;
            helpMenuId=helpMenu.id;
            newFileMenuId=newFileMenu.id;
            packMenuId=packMenu.id;

        }
        return browserScreen;
    }
    
    /**
     * Needs a non-null controller. It reads editorLandscape only when it builds the screen, so a
     * changed setting takes effect at the next editor opening.
     */
    private Screen editorScreen(){
        if(editorScreen==null){
            Settings settings=controller.settings;

            editorScreen=new Screen(this,settings.editorLandscape);
            editorScreen.showMenu(null);

            Menu editorMenu=new Menu(editorMenuItems,editorScreen,this);
            editorScreen.menu=editorMenu;

            Menu styleMenu=new Menu(styleMenuItems,editorScreen,this);
            // The style submenu sits at index 6 and the find submenu at index 4, matching the
            // indexes missing from the editor switch.
            editorMenu.setSubmenu(styleMenu,6);

            Menu findMenu=new Menu(findMenuItems,editorScreen,this);
            editorMenu.setSubmenu(findMenu,4);


            // Both color menus share colorNames, and the chosen index goes straight into
            // colorValues.
            Menu colorBgMenu=new Menu(colorNames,editorScreen,this);
            styleMenu.setSubmenu(colorBgMenu,0);

            Menu colorTextMenu=new Menu(colorNames,editorScreen,this);
            styleMenu.setSubmenu(colorTextMenu,1);

            Menu fontFaceMenu=new Menu(fontFaceNames,editorScreen,this);
            styleMenu.setSubmenu(fontFaceMenu,2);

            Menu fontStyleMenu=new Menu(fontStyleNames,editorScreen,this);
            styleMenu.setSubmenu(fontStyleMenu,3);

            Menu fontSizeMenu=new Menu(fontSizeNames,editorScreen,this);
            styleMenu.setSubmenu(fontSizeMenu,4);

            editorMenuId=editorMenu.id;
            findMenuId=findMenu.id;
            colorBgMenuId=colorBgMenu.id;
            colorTextMenuId=colorTextMenu.id;
            fontFaceMenuId=fontFaceMenu.id;
            fontStyleMenuId=fontStyleMenu.id;
            fontSizeMenuId=fontSizeMenu.id;

        }
        return editorScreen;
    }
    
    /**
     * Built with empty text. showTextEditor then sets the real content.
     */
    private TextEditor editor(){
        if(editor==null){
            editor=new TextEditor(editorScreen(),this,"",controller.settings);
        }
        return editor;
    }
    /**
     * Order matters: the splash screen goes up first, then the controller, then the browser screen
     * and both panes, and only then does the local connection for pane 0 start.
     */
    public void startApp() {
        if(!started){
            // serviceRepaints forces the splash screen to paint before the blocking setup below
            // runs.
            Canvas splashScreen=new SplashScreen("\u00a9 Sample Labs");
            Display.getDisplay(this).setCurrent(splashScreen);
            splashScreen.serviceRepaints();
            pause(20);

            // The controller is built only when Device.hasFileConnection() holds. The exit path in
            // commandAction relies on its absence when noFileConnection is set.
            if(Device.hasFileConnection())
                controller=new Controller(this);


            // browserScreen() runs after the controller is created, so the landscape setting is
            // applied on the first build.
            viewController=new ViewController(browserScreen());
            // Two file views share one view controller. viewController.active indexes fileViews
            // throughout, so it must stay 0 or 1.
            fileViews[0]=new FileView(viewController,this);
            fileViews[1]=new FileView(viewController,this);
            browserScreen().show(viewController);
            viewController.add(fileViews[0]);
            viewController.add(fileViews[1]);

            if(Device.hasFileConnection()){
                // Pane 0 starts on the local file system. refreshConnectionMenu then fills the
                // saved-connections list, which needs both the controller and browserScreen.
                controller.connectLocal(0);
                refreshConnectionMenu();
                pause(100);
                // The about info may already be on screen after controller.connectLocal(0), and it
                // is not replaced.
                if(!aboutShown)
                    Display.getDisplay(this).setCurrent(browserScreen());
                started=true;
            }else{
                noFileConnection=true;
                // Passing true as fatal, together with noFileConnection, makes OK on the alert
                // call dispose() rather than touch the null controller.
                showError("This device does not support the FileConnection API JSR-75. This is needed for MobyExplorer to work.\nExiting..",true);
            }
        }
    }
    
    /**
     * Receives the selected item index and the id of the menu it belongs to. The editor ids are
     * checked only while inTextEditor is true, and the browser ids only otherwise.
     */
    public void menuCommandAction(int index,int menu){
        if(inTextEditor){
            if(menu==editorMenuId){
                switch(index){
                    case 0:{
                        // Limits the editable span to the edit box size. For example, with
                        // maxEditSize 2500 and a selection from 100 to 3000, end becomes 2600
                        // before controller.edit.
                        int start=editor().selectionStart();
                        int end=editor().selectionEnd();
                        if(maxEditSize==0)
                            maxEditSize=editBox().setMaxSize(2500);
                        if(end-start>maxEditSize)
                            end=start+maxEditSize;
                        controller.edit(start,end);
                        break;
                    }
                    // Cases 1, 2 and 3 map the save, save-as and save-and-lock entries to the flag
                    // pairs false/false, true/false and true/true.
                    case 1:controller.saveText(viewController.active,false,false);
                        break;
                    case 2:controller.saveText(viewController.active,true,false);
                        break;
                    case 3:controller.saveText(viewController.active,true,true);
                        break;
                    case 5:editorScreen().toggleFullScreen();
                        break;
                    case 7:disposeTextEditor();
                        break;
                }
            }else if(menu==findMenuId){
                switch(index){
                    // "Cari.." passes false as the first argument, while next and previous go
                    // through findNextPrevious with true.
                    case 0:controller.find(false,true);
                        break;
                    case 1:findNextPrevious(true);
                        break;
                    case 2:findNextPrevious(false);
                        break;
                }
            }else if(menu==colorBgMenuId){
                editor().setBackground(colorValues[index]);
            }else if(menu==colorTextMenuId){
                editor().setForeground(colorValues[index]);
            }else if(menu==fontFaceMenuId){
                // Only the chosen attribute gets a real value, and the other two are passed as -1.
                // A TooManyLinesException is shown as a non-fatal error, and the editor stays
                // open.
                try{
                    editor().setFont(fontFaceValues[index],-1,-1);
                }catch(TooManyLinesException tme){
                    showError(tme.getMessage());
                }
            }else if(menu==fontStyleMenuId){
                try{
                    editor().setFont(-1,fontStyleValues[index],-1);
                }catch(TooManyLinesException tme){
                    showError(tme.getMessage());
                }
            }else if(menu==fontSizeMenuId){
                try{
                    editor().setFont(-1,-1,fontSizeValues[index]);
                }catch(TooManyLinesException tme){
                    showError(tme.getMessage());
                }
            }
        }else{
            // Only indexes 6 and 8 are leaves here. The other main-menu indexes open submenus.
            if(menu==mainMenuId){
                switch(index){
                    case 6:showProperties();
                        break;
                    // Clears the display before controller.exit, the same order the fatal error
                    // path uses.
                    case 8:Display.getDisplay(this).setCurrent(null);
                        controller.exit();
                        break;
                }
            }else if(menu==connectionMenuId){
                switch(index){
                    case 0:controller.connectLocal(viewController.active);
                        break;
                    case 2:controller.disconnect(viewController.active);
                        break;
                }
            }else if(menu==fileMenuId){
                switch(index){
                    case 0:controller.parentDir(viewController.active);
                        break;
                    case 1:deleteFiles();
                        break;
                    case 2:
                        {
                            FileEntry fileToRename;
                            // Rename acts on the focused entry, not the selection, and does
                            // nothing when nothing has focus.
                            if((fileToRename=fileViews[viewController.active].focused())!=null){
                                controller.rename(fileToRename,viewController.active);
                            }
                        }
                        break;
                    case 3:controller.newFolder(viewController.active);
                        break;
                    case 4:controller.refresh(viewController.active);
                        break;
                }
            }else if(menu==editMenuId){
                switch(index){
                    case 0:
                        {
                            FileEntry[] filesToCopy;
                            // Copy, upload, pack, lock and delete all skip the controller when the
                            // selection is null or empty.
                            if((filesToCopy=fileViews[viewController.active].selected())!=null&&filesToCopy.length!=0)
                                controller.copy(filesToCopy,viewController.active);
                        }
                        break;
                    case 1:controller.paste(viewController.active);
                        break;
                    case 2:
                        {
                            FileEntry[] toUpload;
                            if((toUpload=fileViews[viewController.active].selected())!=null&&toUpload.length!=0)
                                controller.upload(viewController.active,toUpload);
                        }
                        break;
                    case 3:controller.setHome(viewController.active);
                        break;
                    // Marks (true) or unmarks (false) every entry in the active pane.
                    case 4:fileViews[viewController.active].markAll(true);
                        break;
                    case 5:fileViews[viewController.active].markAll(false);
                        break;
                }
            }else if(menu==protectMenuId){
                switch(index){
                    case 0:protectFiles(true);
                        break;
                    case 1:protectFiles(false);
                        break;
                }
            }else if(menu==packMenuId){
                switch(index){
                    case 0:packFiles(true);
                        break;
                    case 1:packFiles(false);
                        break;
                }
            }else if(menu==openMenuId){
                switch(index){
                    case 0:openFile();
                        break;
                    // loadEditorOptions fills the freshly built form before it is shown. Index 1
                    // opens the new-file submenu instead.
                    case 2:
                        loadEditorOptions();
                        Display.getDisplay(this).setCurrent(textEditorForm());
                        break;
                }
            }else if(menu==helpMenuId){
                switch(index){
                    case 0:
                        // The settings form is filled from Settings each time, because
                        // applySettings sets its items to null.
                        loadSettings();
                        Display.getDisplay(this).setCurrent(settingsForm());
                        break;
                    case 1:controller.register();
                        break;
                    case 2:controller.help();
                        break;
                    case 3:controller.about();
                        break;
                }
            }else if(menu==newFileMenuId){
                // The menu index picks the name from newFileNames, so index 0 sends null.
                controller.newFile(newFileNames[index],viewController.active);
            }else if(menu==connectionListId){
                loadConnection(index);
                Display.getDisplay(this).setCurrent(connectionForm());
            }

        }
    }
    
    /**
     * The custom property wins over the default. The result is null when the application
     * descriptor sets neither.
     */
    public String getEncodingProperty(){
        String encoding=getAppProperty("Moby-Encoding-Custom");
        if(encoding==null){
            encoding=getAppProperty("MobyEncodingDefault");
        }
        return encoding;
    }
    
    /**
     * Cancels through the shared ProgressView, the same one getProgressView returns.
     */
    public void progressBarCancel(){
        controller.cancel(progressView());
    }
    
    /**
     * Reparents the shared bar to the view of the screen currently in use, so a bar requested from
     * the editor draws there.
     */
    private ProgressView progressView(){
        View parent=inTextEditor?editorScreen().view:browserScreen().view;
        if(progress==null)
            progress=new ProgressView(parent);
        else
            progress.parent=parent;
        return progress;
    }
    /**
     * Does nothing when no connection is being edited.
     */
    private void readConnectionFields(){
        if(editedConnection!=null){
            editedConnection.name=nameField().getString();
            editedConnection.address=addressField().getString();
            editedConnection.user=userField().getString();
            editedConnection.password=passwordField().getString();
            try{
                int p;
                // A port that fails to parse, or is above 65535, leaves the previous port in
                // place. For example, "99999" keeps whatever port was there before.
                if((p=Integer.parseInt(portField().getString()))<=65535)
                    editedConnection.port=p;
            }catch(NumberFormatException nfe){}
            editedConnection.anonymous=anonymousChoice().isSelected(0);
            // secureChoice boxes 0 to 3 map to passive, secure, clearData and passiveServer, and
            // loadConnection uses the same mapping.
            editedConnection.passive=secureChoice().isSelected(0);
            editedConnection.secure=secureChoice().isSelected(1);
            editedConnection.clearData=secureChoice().isSelected(2);
            editedConnection.passiveServer=secureChoice().isSelected(3);
            editedConnection.mode=modeChoice().getSelectedIndex();
        }
    }
    
    /**
     * Reacts only when box 1 of secureChoice changes compared with secureMode. Changes to the
     * other boxes or items are ignored.
     */
    public void itemStateChanged(Item item) {
        boolean proxyFix=Device.hasSecureSockets();
        if(item==secureChoice&&secureChoice().isSelected(1)!=secureMode){
            secureMode=!secureMode;
            // Box 3 is forced to follow the FTPS box in both directions.
            secureChoice().setSelectedIndex(3,secureMode);
            // Only when Device.hasSecureSockets() holds: turning FTPS on forces mode 2, and turning
            // it off restores the global mode in Settings.mode.
            if(secureMode&&proxyFix)
                modeChoice().setSelectedIndex(2,true);
            else if(!secureMode&&proxyFix)
                modeChoice().setSelectedIndex(Settings.mode,true);
            // Swaps only the standard ports. A port of 21 becomes 990 when FTPS turns on and goes
            // back when it turns off, while a custom value such as 2121 is left alone.
            if(secureMode&&portField().getString().compareTo("21")==0)
                portField().setString("990");
            else if(!secureMode&&portField().getString().compareTo("990")==0)
                portField().setString("21");
        }
    }
    
    /**
     * Copies the form into editedConnection before handing it to the controller for the active
     * pane, then drops the reference.
     */
    private void connect(){
        readConnectionFields();
        controller.connect(editedConnection,viewController.active);
        editedConnection=null;
    }
    
    private void applySettings(boolean cancel){
        // Shows the browser first, so any error alert below appears over it.
        Display.getDisplay(this).setCurrent(browserScreen());
        if(!cancel){
            Settings settings=controller.settings;
            boolean landscape;
            // setLandscape is called only when the value actually changes.
            if((landscape=settingsChoice().isSelected(0)) !=settings.landscape){
                settings.landscape=landscape;
                browserScreen().setLandscape(landscape);
            }
            settings.showHidden=settingsChoice().isSelected(1);
            settings.passive=settingsChoice().isSelected(2);
            settings.anonymousPassword=anonPasswordField().getString();
            // Settings.mode is static. It also sets the mode for new connections and the mode
            // restored when FTPS is turned off.
            Settings.mode=connectionModeChoice().getSelectedIndex();
            try{
                // The field takes at most 2 digits, so the value fits a byte. When it does not
                // parse, the changes above stay in settings but controller.applySettings(settings)
                // is not called.
                settings.cache=(byte)Integer.parseInt(cacheSizeField().getString());
                controller.applySettings(settings);
            }catch(NumberFormatException nfe){
                showError("Not an allowed number");
            }
        }
        // Runs on both OK and Back, so the next opening builds new items and loadSettings fills
        // them again.
        cacheSizeField=null;
        settingsChoice=null;
        anonPasswordField=null;
        settingsNote=null;
        connectionModeChoice=null;
        settingsForm=null;
    }
    /**
     * Parse errors show an alert, and the controller is not called. The items are still set to
     * null afterwards.
     */
    private void applyEditorOptions(boolean cancel){
        Display.getDisplay(this).setCurrent(browserScreen());
        if(!cancel){
            boolean landscape=landscapeChoice().isSelected(0);
            String encoding=encodingChoice().getString(encodingChoice().getSelectedIndex());
            try{
                int maxSize=Integer.parseInt(maxEditSizeField().getString());
                controller.setEditorOptions(landscape,encoding,maxSize);
            }catch(NumberFormatException nfe){
                showError("Not an allowed number");
            }
        }
        // Setting encodingChoice to null is what keeps the next loadEditorOptions from appending
        // duplicate encodings.
        maxEditSizeField=null;
        encodingChoice=null;
        landscapeChoice=null;
        textEditorForm=null;
    }
    
    /**
     * Writes only the flags whose box differs from the entry's current value. On OK it always
     * calls controller.applyProperties, even when nothing changed.
     */
    private void applyProperties(boolean cancel){
        if(!cancel){
            if(propertiesFile.hasFlag((byte)2)!=propertiesChoice().isSelected(2))
                propertiesFile.setFlag((byte)2,propertiesChoice().isSelected(2));
            if(propertiesFile.hasFlag((byte)1)!=propertiesChoice().isSelected(1))
                propertiesFile.setFlag((byte)1,propertiesChoice().isSelected(1));
            if(propertiesFile.hasFlag((byte)0)!=propertiesChoice().isSelected(0))
                propertiesFile.setFlag((byte)0,propertiesChoice().isSelected(0));
            controller.applyProperties(propertiesFile,viewController.active);
        }
        // Runs for both OK and Back, so the next showProperties builds new items for a new entry.
        propertiesChoice=null;
        propertiesText=null;
        propertiesForm=null;
        propertiesFile=null;
        Display.getDisplay(this).setCurrent(browserScreen());
    }
    
    /**
     * true packs the selection (GZip entry) and false unpacks it (GUnZip entry).
     */
    private void packFiles(boolean pack){
        FileEntry[] toPack;
        if((toPack=fileViews[viewController.active].selected())!=null&&toPack.length!=0){
            controller.packFiles(pack,toPack,viewController.active);
        }
    }
    
    /**
     * Opens the focused entry of the active pane, and does nothing when nothing is focused.
     */
    public void openFile(){
        if(fileViews[viewController.active].focused()!=null){
            controller.open(fileViews[viewController.active].focused(),viewController.active);
        }
    }
    /**
     * When readOnly is true only the name is set, and the display stays as it was.
     */
    public void showTextEditor(StringBuffer text,String name,boolean readOnly)throws TooManyLinesException{
        editor().name=name;
        if(!readOnly){
            editor().setText(text);
            // The editor is placed on its screen only on first opening. Later calls while it is
            // open only replace the text.
            if(!inTextEditor){
                editorScreen().show(editor());
                // toggleFullScreen() is the same call the Layar Penuh entry makes. It runs only
                // when the screen's isFullScreen() differs from the saved editorFullScreen, so a
                // new editor opens matching the setting.
                if(editorScreen().isFullScreen() !=controller.settings.editorFullScreen){
                    editorScreen().toggleFullScreen();
                }
            }
            inTextEditor=true;
            Display.getDisplay(this).setCurrent(editorScreen());
            pause(10);
            System.gc();
        }
    }
    /**
     * An interrupt ends the sleep early without any notice.
     */
    private void pause(long milis){
        try{
            Thread.sleep(milis);
        }catch(InterruptedException ie){}
    }
    /**
     * Sets the editor and its screen to null, so the next opening rebuilds both and picks up any
     * changed editor settings.
     */
    public void closeTextEditor(){
        inTextEditor=false;
        Display.getDisplay(this).setCurrent(browserScreen());
        editor=null;
        editorScreen=null;
    }
    
    /**
     * A new connection takes the global passive setting and the static Settings.mode. A saved one
     * is fetched with index-1, because menu entry 0 is the new-connection entry.
     */
    private void loadConnection(int index){
        if(index==0){
            editedConnection=new FtpConnection();
            editedConnection.passive=controller.settings.passive;
            editedConnection.mode=Settings.mode;
        }else{
            editedConnection=controller.settings.connection(index-1);
        }
        nameField().setString(editedConnection.name);
        addressField().setString(editedConnection.address);
        userField().setString(editedConnection.user);
        passwordField().setString(editedConnection.password);
        portField().setString(String.valueOf(editedConnection.port));
        anonymousChoice().setSelectedIndex(0,editedConnection.anonymous);
        nameField().setString(editedConnection.name);
        secureChoice().setSelectedIndex(0,editedConnection.passive);
        secureChoice().setSelectedIndex(1,editedConnection.secure);
        // Keeps secureMode in step with the loaded box, so the first toggle in itemStateChanged is
        // detected correctly.
        secureMode=editedConnection.secure;
        secureChoice().setSelectedIndex(2,editedConnection.clearData);
        secureChoice().setSelectedIndex(3,editedConnection.passiveServer);
        modeChoice().setSelectedIndex(editedConnection.mode,true);
    }
    
    /**
     * storeConnection gets false here and true in deleteConnection. Both then rebuild the list so
     * the menu shows the current names.
     */
    private void saveConnection(){
        readConnectionFields();
        if(editedConnection!=null)
            controller.storeConnection(editedConnection,false);
        refreshConnectionMenu();
    }
    
    private void deleteConnection(){
        if(editedConnection!=null)
            controller.storeConnection(editedConnection,true);
        refreshConnectionMenu();
    }
    
    /**
     * The array is one longer than connectionCount. For example, two saved connections give
     * {"Koneksi Baru", name of 0, name of 1}.
     */
    private String[] connectionNames(){
        Settings settings=controller.settings;
        String[] c=new String[settings.connectionCount+1];
        c[0]="Koneksi Baru";
        for(int i=1;i<=settings.connectionCount;i++){
            c[i]=settings.connection(i-1).name;
        }
        return c;
    }
    
    /**
     * Uses the browserScreen field directly, not the getter, so it must run after browserScreen()
     * has built the screen, as startApp ensures.
     */
    private void refreshConnectionMenu(){
        String[] names=connectionNames();
        Menu menu=new Menu(names,browserScreen,this);
        connectionSubmenu.setSubmenu(menu,1);
        connectionListId=menu.id;
    }
    
    /**
     * Fills the items of a freshly built settings form from Settings, including the static mode.
     */
    private void loadSettings(){
        Settings settings=controller.settings;
        settingsChoice().setSelectedIndex(0,settings.landscape);
        settingsChoice().setSelectedIndex(1,settings.showHidden);
        settingsChoice().setSelectedIndex(2,settings.passive);
        anonPasswordField().setString(settings.anonymousPassword);
        cacheSizeField().setString(String.valueOf(settings.cache));
        connectionModeChoice().setSelectedIndex(Settings.mode,true);
        
    }
    
    /**
     * Appends every encoding and selects the one equal to settings.encoding. When none matches,
     * the first one is selected, because updateIndex starts at 0.
     */
    private void loadEditorOptions(){
        String[] encodings=controller.encodings();
        Settings settings=controller.settings;
        int updateIndex=0;
        for(int i=0;i<=encodings.length-1;i++){
            int index=encodingChoice().append(encodings[i],null);
            if(encodings[i].equals(settings.encoding))
                updateIndex=index;
        }
        encodingChoice().setSelectedIndex(updateIndex,true);
        landscapeChoice().setSelectedIndex(0,settings.editorLandscape);
        // Integer division drops the remainder. For example, 2500 bytes shows as 2.
        maxEditSizeField().setString(String.valueOf(controller.settings.maxEditSize/1024));
    }
    
    public void pauseApp() {
    }
    
    /**
     * Ends the MIDlet without destroyApp, for the path where no controller exists.
     */
    public void dispose(){
        notifyDestroyed();
    }
    
    /**
     * The null check covers a device without FileConnection, where startApp never built the
     * controller.
     */
    public void destroyApp(boolean unconditional) {
        if(controller!=null)
            controller.exit();
    }
    
    /**
     * index selects the pane, 0 or 1, whose listing is replaced.
     */
    public void refreshFileSystem(int index,FileEntry[] entries,String currentPath){
        fileViews[index].setList(entries,currentPath);
    }
    
    /**
     * Maps the calling view to its pane index. Any view other than fileViews[0] is treated as pane
     * 1.
     */
    public void changeDir(String path,FileView fileView){
        if(fileView==fileViews[0])
            controller.changeDir(0,path,false);
        else
            controller.changeDir(1,path,false);
    }
    
    public void cdParentDir(FileView fileView){
        if(fileView==fileViews[0])
            controller.parentDir(0);
        else
            controller.parentDir(1);
    }
    
    public final void deleteFiles(){
        FileEntry[] toDelete;
        if((toDelete=fileViews[viewController.active].selected())!=null&&toDelete.length!=0)
            controller.delete(toDelete,viewController.active);
    }
    
    /**
     * The two-argument setCurrent names browserScreen as the next screen, but OK goes through
     * commandAction, which picks the editor screen on non-fatal errors while editing.
     */
    public void showError(String error,boolean fatal){
        this.fatalError=fatal;
        errorAlert().setString(error);
        Display.getDisplay(this).setCurrent(errorAlert(),browserScreen());
    }
    public void showError(String error){
        showError(error,false);
    }
    /**
     * Reuses one info form, so a new call overwrites the title and text of any info currently
     * shown.
     */
    public void showInfo(String title,String message){
        infoForm().setTitle(title);
        infoText().setText(message);
        Display.getDisplay(this).setCurrent(infoForm());
    }
    
    /**
     * Returns the shared bar, reparented to the current screen, with its indeterminate mode set.
     */
    public ProgressView getProgressView(boolean indeterminated){
        ProgressView progress=progressView();
        progress.setIndeterminate(indeterminated);
        return progress;
    }
    
    /**
     * Units step at 1024, 1024000 and 1024000000, and the digits after the point are cut to
     * decimals, not rounded. For example, 2500000 bytes gives 2.44140625, shown as 2.44 Mb.
     */
    private String formatSize(long size,int decimals){
        String suffix=null;
        double s=size;
        if(size>=1024000000){
            suffix=" Gb";
            s=(double)size/1024000000;
        }else if(size>=1024000){
            suffix=" Mb";
            s=(double)size/1024000;
        }else if(size>=1024){
            suffix=" Kb";
            s=(double)size/1024;
        }else{
            suffix=" Bytes";
        }
        String result=null;
        // Compares by reference, which holds only because suffix is always one of the literals
        // assigned above.
        if(suffix!=" Bytes"){
            String toFormat=String.valueOf(s);
            int dp;
            // Cuts only when more digits follow the point than decimals allows. For example, 1536
            // bytes gives "1.5", which is kept whole, so the result is "1.5 Kb".
            if((dp=toFormat.indexOf('.'))!=-1&&dp+decimals+1<toFormat.length()){
                result=toFormat.substring(0,dp+decimals+1);
            }else{
                result=toFormat;
            }
        }else{
            // Byte counts are printed as whole numbers with no decimal part.
            result=String.valueOf(size);
        }
        return result+suffix;
    }
    
    public void refreshFavorites(int displayed){
    }
    /**
     * Does nothing when nothing is focused. Flag 5 selects a read-only info page with owner, group
     * and permission, and any other entry gets the editable flag form.
     */
    public void showProperties(){
        if(fileViews[viewController.active].focused()==null)
            return;
        FileEntry fileToView=controller.properties(fileViews[viewController.active].focused(),viewController.active);
        long availableSize=controller.freeSpace(viewController.active);
        propertiesFile=fileToView;
        StringBuffer sb=new StringBuffer().append("Nama: ").append(fileToView.name).append("\nType: ");
        if(fileToView.isFolder())
            sb.append("Folder");
        else
            sb.append("File");
        sb.append("\nDate: ").append(fileToView.date).append("\nSize: ").append(formatSize(fileToView.size,2));
        // A free-space value of -1 leaves the Available line out.
        if(availableSize!=-1){
            sb.append("\nAvailable: ").append(formatSize(availableSize,2));
        }
        if(fileToView.hasFlag((byte)5)){
            if(fileToView.owner.length()!=0){
                sb.append("\nOwner: ").append(fileToView.owner);
            }
            if(fileToView.group.length()!=0){
                sb.append("\nGroup: ").append(fileToView.group);
            }
            if(fileToView.permission.length()!=0){
                sb.append("\nPermission: ").append(fileToView.permission);
            }
            showInfo("Properties",sb.toString());
        }else{
            propertiesText().setText(sb.toString());
            propertiesChoice().setSelectedIndex(2,fileToView.hasFlag((byte)2));
            propertiesChoice().setSelectedIndex(1,fileToView.hasFlag((byte)1));
            propertiesChoice().setSelectedIndex(0,fileToView.hasFlag((byte)0));
            Display.getDisplay(this).setCurrent(propertiesForm());
        }
        
    }
    
    /**
     * aboutShown stops startApp from replacing this screen, and makes OK call closeAbout.
     */
    public void showAbout(String about){
        aboutShown=true;
        showInfo("Info",about);
    }
    private void closeAbout(){
        aboutShown=false;
        controller.aboutClosed();
    }
    
    /**
     * OK is removed while the calling thread sleeps for nagTime, so the form cannot be dismissed
     * early. It is then added back.
     */
    public void showNagScreen(String reg,long nagTime){
        infoForm().removeCommand(okCommand());
        showInfo("Unregistered",reg);
        pause(nagTime);
        infoForm().addCommand(okCommand());
        showMainScreen();
    }
    
    private void protectFiles(boolean lock){
        FileEntry[] toProtect;
        if((toProtect=fileViews[viewController.active].selected())!=null&&toProtect.length!=0){
            controller.lockFiles(lock,toProtect,viewController.active);
        }
    }
    
    /**
     * Blocks until OK or Back. passwordStructure needs room for two entries when confirm is true.
     * The return value is cancelled, so true means the user backed out.
     */
    public boolean getPassword(String title,final String passwordStructure[],boolean confirm){
        passwordForm().setTitle(title);
        passwordInput().setString("");
        TextField confirmInput=null;
        if(confirm){
            confirmInput=new TextField("Ulangi Password","",120,TextField.ANY | TextField.PASSWORD);
            passwordForm().append(confirmInput);
        }
        Display.getDisplay(this).setCurrent(passwordForm());
        System.gc();
        waitForInput();
        showMainScreen();
        // The values are read after the form is hidden but before its items are set to null, which
        // also drops any confirm field that was appended.
        passwordStructure[0]=passwordInput().getString();
        if(confirm)
            passwordStructure[1]=confirmInput.getString();
        passwordInput=null;
        passwordForm=null;
        return cancelled;
    }
    /**
     * Blocks until the alert's OK or Back sets confirmResult.
     */
    public boolean confirm(String confirmMessage){
        confirmAlert().setString(confirmMessage);
        Display.getDisplay(this).setCurrent(confirmAlert());
        waitForInput();
        showMainScreen();
        return confirmResult;
    }
    /**
     * Returns null when cancelled. The box is discarded afterwards, so the next call starts clean.
     */
    public String getInputText(String title,String defaultValue,boolean numeric){
        editBox().setString("");
        int constraints=numeric?TextField.NUMERIC:TextField.INITIAL_CAPS_SENTENCE;
        // Constraints differ between numeric and sentence input. For example, a numeric request
        // after a text one sets the box to null, and the getter builds a new one before the
        // constraints are set.
        if(editBox().getConstraints()!=constraints){
            editBox=null;
            editBox().setConstraints(constraints);
        }
        editBox().setTitle(title);
        // Records the maximum the box actually accepted, which the editor's case 0 uses to limit
        // edits.
        maxEditSize=editBox().setMaxSize(2500);
        editBox().setString(defaultValue);
        Display.getDisplay(this).setCurrent(editBox());
        System.gc();
        waitForInput();
        showMainScreen();
        String text=cancelled?null:editBox().getString();
        editBox=null;
        return text;
    }
    // Blocks the calling thread until a command handler calls notifyInput().
    private void waitForInput(){
        try{
            // The caller must not be the lcdui event thread, because the commandAction call that
            // wakes it runs on that thread and could never be delivered.
            waitThread=Thread.currentThread();
            synchronized(waitThread){
                waitThread.wait();
            }
            waitThread=null;
        }catch(InterruptedException ie){}
    }
    /**
     * Depends on waitThread set by waitForInput, so it wakes exactly the thread parked there.
     */
    private void notifyInput(){
        synchronized(waitThread){
            waitThread.notify();
        }
    }
    
    /**
     * Returns to the editor while one is open, and to the browser otherwise.
     */
    private void showMainScreen(){
        if(inTextEditor)
            Display.getDisplay(this).setCurrent(editorScreen());
        else
            Display.getDisplay(this).setCurrent(browserScreen());
    }
    /**
     * Passes the current full-screen state to controller.closeEditor.
     */
    public void disposeTextEditor(){
        controller.closeEditor(editorScreen().isFullScreen());
    }
    /**
     * next chooses the search direction. The first argument is always true here, unlike the plain
     * find entry.
     */
    public void findNextPrevious(boolean next){
        controller.find(true,next);
    }
    public void findText(String text,boolean matchCase,boolean reverse){
        editor().find(text,matchCase,reverse);
    }
}
