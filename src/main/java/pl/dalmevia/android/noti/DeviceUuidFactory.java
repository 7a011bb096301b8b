/*
 * Keeps one device UUID for the process, derived from ANDROID_ID, else from the telephony device
 * id, else chosen at random. The first constructor call computes it under a class lock, and later
 * calls reuse it whatever context they get. The same UUID names a directory on external storage
 * that can be checked for and created.
 */
package pl.dalmevia.android.noti;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    static String TAG = "DeviceUuidFactory";
    protected static volatile UUID uuid;
    
    public DeviceUuidFactory(Context context) {
    	
        // Double-checked locking on the volatile field: only the first caller to take the lock
        // runs getUuid.
        if( uuid==null ) {
            synchronized (DeviceUuidFactory.class) {
                if( uuid==null) {
                    uuid = getUuid(context);
                }
            }
        }
    }
    
    public boolean isPublicUuidExits(UUID uuid) {
    // The path is built from the static uuid, not from the parameter.
    File f = getFile();
    
    if(f.exists()) 
    return true;
    else
    return false;	
        
    }
    
    public boolean createPublicUuid(UUID uuid) {
    File f = getFile();
    
    // mkdirs returns false when the directory already exists as well as when creation fails.
    return f.mkdirs() ;
    }
    
    
    private File getFile(){
    	File ex = Environment.getExternalStorageDirectory();
    	File f = new File(ex.getAbsolutePath()+Noti.adata+uuid.toString()+"/");
    	return f;
    	
    }
    
    private UUID getUuid(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);        
        try {
            // "9774d56d682e549c" is an ANDROID_ID shared by many devices, so the device id is used
            // instead, or a random id where the device has none
            if (!"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                // nameUUIDFromBytes gives the same UUID for the same id on every run; only the
                // random fallback differs each time it is computed.
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    return uuid;
    }

    /**
     * Returns null until a DeviceUuidFactory has been constructed.
     */
    public UUID getDeviceUuid() {
        return uuid;
    }

    
    
    
}
