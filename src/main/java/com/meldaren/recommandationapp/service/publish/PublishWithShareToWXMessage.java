/*
 * Asks "recommend/shareimg" for an image and returns the raw response body as bytes instead of
 * parsing JSON.
 */
package com.meldaren.recommandationapp.service.publish;

import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NormalNetTaskMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublishWithShareToWXMessage extends NormalNetTaskMessage {

	public PublishWithShareToWXMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("recommend/shareimg");
	}

	@Override
	public byte[]  parseNetTaskResponse(InputStream in){
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		    byte[] buffer = new byte[4096];  
		    int n = 0;  
		    try {
				// Copies in 4096-byte chunks until read returns -1. If reading fails midway, the
				// bytes copied so far are still returned, possibly none.
				while (-1 != (n = in.read(buffer))) {  
				    bos.write(buffer, 0, n);  
				}
			} catch (IOException e) {
				e.printStackTrace();
			}  
		    return bos.toByteArray();  
	}

	@Override
	public Object parseNetTaskResponse(String result) {
		return null;
	}
	
}
