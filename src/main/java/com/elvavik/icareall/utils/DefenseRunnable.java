package com.elvavik.icareall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.entity.GateWayData;

import java.net.Socket;

/**
 * Makes one request and reply exchange with the gateway on a worker thread. It sends message 2
 * with the reply text on success and message 0 on any failure.
 */
public class DefenseRunnable implements Runnable{

	private Handler handler;
	private ServerJsonData jsonData;
	private Socket socket;
	private GateWayTools tools;
	private GateWayData data;
	public DefenseRunnable(Context context,Handler handler,GateWayData data){
		this.handler=handler;
		this.data=data;
		tools=new GateWayTools(context, data);
		jsonData=new ServerJsonData(Zksmart.zksmart.getShareVlues("SID"), tools);
		
	}
	@Override
	public void run() {
		try {
			//1.连接ip,
			// The gateway's address is the stored setting DEFENSE_IP, 192.168.1.50 when none is set.
			String ip=Zksmart.zksmart.getShareVlues("DEFENSE_IP");
			socket=new Socket(ip==null?"192.168.1.50":ip, SendDataRunnable.PORT);
			// A reply taking longer than 20 seconds throws a timeout, which is reported as message
			// 0.
			socket.setSoTimeout(20000);
			//2.data
			byte [] send=jsonData.getJsonData().getBytes();
			socket.getOutputStream().write(send);
			byte [] data=new byte[1024];
			// Makes a single read of at most 1024 bytes. Only what arrives in that one read is
			// passed on; nothing read (the end of the stream) is a failure.
			int length=socket.getInputStream().read(data);
			String json=new String(data,0,length);
			Message msg=Message.obtain();
			msg.obj=json;
			msg.what=2;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} finally {
			// Closed after every exchange, whether it succeeded or failed.
			try {
				if (socket!=null) socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
}
