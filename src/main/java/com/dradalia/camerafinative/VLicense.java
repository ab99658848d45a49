/*
 * Wraps three static native license functions that take a license char array, a MAC address string
 * with a caller buffer, or an address length. The Context constructor loads the library once and
 * records this in a static flag. The no-argument constructor skips loading, so its native calls
 * rely on an earlier load.
 */
package com.dradalia.camerafinative;

import android.content.Context;
import android.util.Log;

import unnamed.ResourceReader;

public class VLicense
{

    private static final String logTag = "VaultUVC";
    private static final native String nativeauthentification( char[] license,int lecense_count);
    private static final native int nativeencrypt( String macaddress,int macaddress_len,byte[] buffer);
    private static final native int nativeencryptSize( int macaddress_len );
    private static boolean libraryLoaded = false;
    private static String licenseNotice = null;

    /**
     * libraryLoaded is set only after a successful load, so a failed load is retried on the next
     * call. The UnsatisfiedLinkError is logged and rethrown as a checked Exception.
     */
    private static void loadLicenseLibrary() throws Exception {
        if(libraryLoaded == false) {
            try {
                System.loadLibrary("VaultLicense");
                Log.d(logTag, "  +-- license library load success");
                libraryLoaded = true;
            } catch(UnsatisfiedLinkError usl){
                usl.printStackTrace();
                Log.d(logTag, "    : error - license library load failure: " + usl.getMessage());
                throw new Exception("error - license library load failure: " + usl.getMessage());

            }
        }
    }
        /**
         * Caches the resource text after the first successful read. On failure it prints the stack
         * trace and returns null, and a later call retries the read.
         */
        public static final String getLicenseNoticeString() {
            String str = null;
            try {
                if(licenseNotice == null)
                    licenseNotice = ResourceReader.readAsString("/native-lib/OpenSourceSoftware");
                str = licenseNotice;
            }catch(Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        public VLicense(Context context) throws Exception {
            loadLicenseLibrary();
        }

        public VLicense() {
        } 

        public String verifyAuthentification( char[] license,int lecense_count)
        {
        	return nativeauthentification(license,lecense_count);
        }
        
        public int Encrypt(String macaddress, int macaddress_len,byte[] buffer) {
        	return nativeencrypt(macaddress,macaddress_len,buffer);
        }
        
        public int getEncryptSize(int macaddress_len ) {
        	return nativeencryptSize(macaddress_len);
        }
}
