package com.tutk.mp4v2;

/**
 * MP4录像
 */
public class MP4V2 {
	static {
		try {
            // A load failure is only printed; later native calls would then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("LocalRecord");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Set by Open; every other method passes it to native code as is, so Open must come first.
     */
    private int handle; 

	/**
	 * 打开视频文件 
	 * @param filepath
	 */
    public void Open(String filepath) {    	
    	// The native result is stored without any check for failure.
    	handle = nativeOpen(filepath);
    }

    /**
     * 设置视频轨道
     * @param width
     * @param height
     */
    public void SetVideoTrack(int width, int height) {
    	// The boolean result of the native call is discarded.
    	nativeSetVideoTrack(handle, width, height);
    }

    /**
     * 设置音频轨道 
     * @param AudioBitrateType
     * @param AudioSoundTrackType
     */
    public void SetAudioTrack(int AudioBitrateType, int AudioSoundTrackType) {
    	// The boolean result of the native call is discarded.
    	nativeSetAudioTrack(handle, AudioBitrateType, AudioSoundTrackType);
    }
    
    /**
     * 关闭视频文件
     */
    public void Close() {
    	// The handle stays set after closing, and nothing here stops writes to it afterwards.
    	nativeClose(handle);
    }
    
    /**
     * 写入音频数据 
     * @param data
     * @param offset
     * @param size
     */
    public synchronized void WriteAudio(byte[] data, int offset, int size){
    	// Synchronized with WriteVideo so audio and video writes to the same file never overlap.
    	nativeWriteH264Audio(handle, data, offset, size);
    }
    
    /**
     * 写入视频数据 
     * @param data
     * @param offset
     * @param size
     */
    public synchronized void WriteVideo(byte[] data, int offset, int size){
		nativeWriteH264Video(handle, data, offset, size);
    }
    
    /**
     * 获取音频时间戳 
     * @return
     */
    public long GetAudioTimeStamp(){
    	return nativeGetAudioTimeStamp(handle);
    }

    /**
     * 获取视频时间戳
     * @return
     */
    public long GetVideoTimeStamp(){
    	return nativeGetVideoTimeStamp(handle);
    }
    
    /**
     * C方法 关闭视频文件
     * @param handle
     */
    private native void nativeClose(int handle);

    /**
     * C方法 获取音频时间戳 
     * @param handle
     * @return
     */
    private native long nativeGetAudioTimeStamp(int handle);

    /**
     * C方法 获取视频时间戳 
     * @param handle
     * @return
     */
    private native long nativeGetVideoTimeStamp(int handle);

    /**
     * C方法 打开视频文件 
     * @param filepath
     * @return
     */
    private native int nativeOpen(String filepath);

    /**
     * C方法 设置音频轨道 
     * @param handle
     * @param AudioBitrateType
     * @param AudioSoundTrackType
     * @return
     */
    private native boolean nativeSetAudioTrack(int handle, int AudioBitrateType, int AudioSoundTrackType);

    /**
     * C方法 设置视频轨道 
     * @param handle
     * @param width
     * @param height
     * @return
     */
    private native boolean nativeSetVideoTrack(int handle, int width, int height);

    /**
     * C方法 写入音频数据
     * @param handle
     * @param data
     * @param offset
     * @param size
     */
	private native void nativeWriteH264Audio(int handle, byte[] data, int offset, int size);

	/**
	 * C方法 写入视频数据 
	 * @param handle
	 * @param data
	 * @param offset
	 * @param size
	 */
    private native void nativeWriteH264Video(int handle, byte[] data, int offset, int size);
}
