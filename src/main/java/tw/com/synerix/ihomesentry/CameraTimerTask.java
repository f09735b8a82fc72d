/*
 * TimerTask that, on each run, sends its camera a 268-byte, zero-filled keep-alive IOCtrl on
 * channel 0, then logs the send time and UID. How often it runs depends on the Timer it is
 * scheduled with.
 */
package tw.com.synerix.ihomesentry;

import android.util.Log;

import com.tutk.datatype.MyCamera;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class CameraTimerTask extends TimerTask {
	
	MyCamera camera;
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public CameraTimerTask(MyCamera camera){
		this.camera = camera;
	};
	
	public void run(){
		int cmd = 0x448;// keep-alive command
		byte[] sndBuff = new byte[268];  
	
		camera.sendIOCtrl(0, cmd, sndBuff);
		Log.d("keepAlive", "送出keep alive訊號: "+ df.format(new Date()) + ", uuid: " + camera.getUID());
	}

}
