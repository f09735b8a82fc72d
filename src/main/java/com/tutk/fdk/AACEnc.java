package com.tutk.fdk;

/**
 * AAC编码类
 */
public class AACEnc {

	static {
		// A missing native library is ignored here, so the first native call would then throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("fdk_aac");
		} catch (UnsatisfiedLinkError e) {

		}
	}

	/**
	 * Starts at 0, not -1, so Encode before a successful init is not rejected by the -1 check.
	 */
	private int handle;

	/**
	 * 编码
	 * @param pcm PCM原始数据
	 * @param pcmlen PCM原始数据长度
	 * @param aac AAC返回数据
	 * @return AAC返回数据长度
	 */
	public int Encode(byte[] pcm, int pcmlen, byte[] aac) {
		// -1 marks a failed init; Encode returns -1 without touching the native encoder.
		if (handle == -1)
			return -1;
		
		return nativeEncode(handle, pcm, pcmlen, aac);
	}

	/**
	 * 初始化
	 * @param AudioBitrateType 音频比特率类型
	 * @param AudioSoundTrackType 音频声道类型
	 * @return 初始化成功返回true，初始化失败返回false
	 */
	public boolean init(int AudioBitrateType, int AudioSoundTrackType) {
		// The native side returns -1 on failure; any other value is the handle for later calls.
		handle = nativeInitial(AudioBitrateType, AudioSoundTrackType);
		if (handle == -1) {
			return false;
		}
		return true;
	}

	/**
	 * 释放
	 */
	public void release() {
		// The handle is not reset afterwards, so a second release passes the same handle again.
		if (handle != -1)
			nativeDeInitial(handle);
	}

	/**
	 * C方法 初始化
	 * @param AudioBitrateType 音频比特率类型
	 * @param AudioSoundTrackType 音频声道类型
	 * @return
	 */
	private native int nativeInitial(int AudioBitrateType, int AudioSoundTrackType);

	/**
	 * C方法 编码
	 * @param handle
	 * @param pcm PCM原始数据
	 * @param pcmlen PCM原始数据长度
	 * @param aac AAC返回数据
	 * @return AAC返回数据长度
	 */
	private native int nativeEncode(int handle, byte[] pcm, int pcmlen, byte[] aac);

	/**
	 * C方法 释放
	 * @param handle
	 */
	private native void nativeDeInitial(int handle);
	
}
