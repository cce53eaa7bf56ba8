/*
 * Wraps one HttpClient response and exposes its status code, its length and its body, either as a
 * string or copied into an in-memory stream.
 */
package jp.co.fentenia.android.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * httpPostでの通信結果を保持するクラス
 */
public class AapHttpResponse {

	/** 通信結果 */
	private HttpResponse mResponse;

	public AapHttpResponse(HttpResponse response){
		this.mResponse = response;		
	}
	

	/**
	 * 通信結果のステータスコードを返す
	 * @return 通信結果のステータスコード
	 */
	public int getStatusCode(){
		return this.mResponse.getStatusLine().getStatusCode();
	}
	
	/**
	 * 通信結果の中身を返す
	 * @return 通信結果の中身
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	public InputStream getContent() throws IOException,  IllegalStateException {

		// The whole entity is read into memory in 1024-byte chunks, so the returned stream no
		// longer depends on the connection.
		InputStream is = mResponse.getEntity().getContent();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmpBuff = new byte[1024];
		int readSize;
		while((readSize = is.read(tmpBuff)) > 0)
		{
			baos.write(tmpBuff, 0, readSize);
		}
		byte bArray[] = baos.toByteArray();
		System.out.println(new String(bArray));
		return new ByteArrayInputStream(bArray);
	}

	/**
	 * 通信結果の中身をStringで返す
	 * @return 通信結果の中身
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	public String getContentInString() throws IOException,  IllegalStateException {

		InputStream is = mResponse.getEntity().getContent();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmpBuff = new byte[1024];
		int readSize;
		while((readSize = is.read(tmpBuff)) > 0)
		{
			baos.write(tmpBuff, 0, readSize);
		}
		byte bArray[] = baos.toByteArray();
		// The bytes are decoded with the platform default charset.
		String retStr = new String(bArray);
		System.out.println(new String(bArray));
		return retStr;
	}

	
	/**
	 * 通信結果の中身のサイズを返す
	 * @return 通信結果の中身のサイズ
	 */
	public long getContentLength(){
		// Per HttpEntity, this is negative when the server sent no length.
		return mResponse.getEntity().getContentLength();
	}
	
}
