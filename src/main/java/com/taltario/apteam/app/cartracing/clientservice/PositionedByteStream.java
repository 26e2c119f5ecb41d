package com.taltario.apteam.app.cartracing.clientservice;

import java.io.ByteArrayInputStream;

/**
 * ByteArrayInputStream that exposes its current read position,
 * the protected member pos of the parent class.
 */
public class PositionedByteStream extends ByteArrayInputStream {
	public PositionedByteStream(byte[] arr){
		super(arr);
	}
	
	int position(){
		return pos;
	}
}
