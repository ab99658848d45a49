/*
 * Holds a USB camera's file descriptor, vendor and product ids, device path and raw descriptor
 * bytes, which NativeCamera.open passes to the native connect call.
 */
package com.dradalia.camerafinative;

public class USBDeviceInfo {

	private int fd;
	private int vid;
	private int pid;
	private String devPath;
	private byte[] usbRawDescriptor;

	public USBDeviceInfo() {
	}

	public int getFd() {
		return fd;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getDevPath() {
		return devPath;
	}

	public void setDevPath(String devPath) {
		this.devPath = devPath;
	}

	/**
	 * The clone keeps a private copy of the caller's array, while the getter returns that stored
	 * array itself.
	 */
	public void setUsbRawDescriptor(byte[] pData) {
		usbRawDescriptor = pData.clone();
	}

	public byte[] getUsbRawDescriptor() {
		return usbRawDescriptor;
	}
}
