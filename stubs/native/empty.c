/*
 * Stand-in for liblive555.so and libvlive.so, which com.dradalia.camerafinative.VLive loads before
 * libjnivlive.so: both are built empty from this file, the engine and its JNI glue being in jnivlive.c.
 * Likewise libusb.so, libuvc.so and libvuac_camerafi.so, which CameraFi_Native loads before
 * libVaultUVC.so (VaultUVC.c).
 */
