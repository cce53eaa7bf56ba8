/*
 * A thin AapHttpPost subclass: the constructor passes uri and the field names to the parent, and
 * execute runs the parent request then returns the inherited mResponse.
 */
package jp.co.fentenia.android.app.SnoringCheckD.http;

import jp.co.fentenia.android.http.AapHttpPost;
import jp.co.fentenia.android.http.AapHttpPostException;
import jp.co.fentenia.android.http.AapHttpResponse;

public class WebHttpPost extends AapHttpPost {

	public WebHttpPost(String uri, String[] fileds) throws AapHttpPostException {
		super(uri, fileds);
	}

	@Override
	public AapHttpResponse execute() throws AapHttpPostException {
		
		super.execute();
		
		return mResponse;
	}
}
