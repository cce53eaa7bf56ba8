/*
 * Builds and sends multipart POST requests through the inherited AapHttpPost. Each execute
 * overload adds a method part and a userinfo part, optionally adds a voice payload, then runs the
 * inherited execute and returns the inherited mResponse field.
 */
package jp.co.fentenia.android.app.SnoringCheckD.http;

import java.io.File;

import jp.co.fentenia.android.http.AapHttpPost;
import jp.co.fentenia.android.http.AapHttpPostException;
import jp.co.fentenia.android.http.AapHttpResponse;

public class AnalyzeHttpPost extends AapHttpPost {

	public AnalyzeHttpPost(String uri) throws AapHttpPostException{
		super(uri);
	}

	public AapHttpResponse execute(String method, String userinfo, byte[] voice) throws AapHttpPostException {
		super.addPartStringBody("method", method);
	
		super.addPartStringBody("userinfo", userinfo);

		super.addPartByteArrayBody("voice", voice);
		
		super.execute();
		
		return mResponse;
	}
	
	public AapHttpResponse execute(String method, String userinfo, String voice) throws AapHttpPostException{
		super.addPartStringBody("method", method);
		
		super.addPartStringBody("userinfo", userinfo);
		
		File file = new File(voice);
		
		// The path is sent as a file part named "file", unlike the byte-array overload, which uses
		// a part named "voice".
		super.addPartFileBody("file", file);
		
		super.execute();
		
		return mResponse;
	}
	
	public AapHttpResponse execute(String method, String userinfo) throws AapHttpPostException {
		super.addPartStringBody("method", method);
		
		super.addPartStringBody("userinfo", userinfo);
		
		super.execute();
		
		return mResponse;
	}
}
