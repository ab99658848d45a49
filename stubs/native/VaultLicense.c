/*
 * Stand-in for libVaultLicense.so, the licence check that com.dradalia.camerafinative.VLicense
 * loads: it always refuses. nativeauthentification gives no licence text (null) for any key, so
 * LicenseKey keeps its checks in force.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dradalia_camerafinative_VLicense_nativeauthentification(JNIEnv *env, jclass cls,
        jcharArray license, jint count)
{
    return NULL;
}
