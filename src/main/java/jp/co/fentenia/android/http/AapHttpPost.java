/*
 * Builds and sends one HTTP POST through Apache HttpClient, in one of two body modes fixed by the
 * constructor chosen. The URI-only constructor starts an empty multipart entity that the addPart
 * methods fill with string, byte-array or file parts. The constructor taking parameters sends a
 * URL-encoded form body instead, and every addPart call then fails with ERROR_HTTP_POST_ENTITY.
 * execute attaches the entity only at send time, so parts must be added before it is called, and
 * it wraps the reply in an AapHttpResponse.
 */
package jp.co.fentenia.android.http;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * httpPost通信機能クラス
 */
public class AapHttpPost {

	/** httpClient */
	private HttpClient mClient = null;
	/** httpPost */
	private HttpPost mPost = null;
	/** httpパラメータ */
	private HttpEntity mEntity = null;
	
	/** レスポンス */
	protected AapHttpResponse mResponse = null;
	
	/**
	 * コンストラクタ (POST)
	 * @param uri ポスト先のURI
	 * @throws AapHttpPostException 
	 */
	protected AapHttpPost(String uri) throws AapHttpPostException{

		mClient = new DefaultHttpClient();
		mPost = new HttpPost(uri);
		// A null boundary lets the multipart library generate one, and UTF-8 is the charset given
		// to the entity for its text.
		mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
	}

	
	/**
	 * コンストラクタ (POST)
	 * @param uri ポスト先のURI
	 * @param param パラメータ
	 * @throws AapHttpPostException 
	 */
	protected AapHttpPost(String uri, String[] param) throws AapHttpPostException{

		mClient  = new DefaultHttpClient();
		mPost = new HttpPost(uri);
		// A null array gives a null string and so an empty body; otherwise the pairs are joined
		// with '&' as given, without any encoding.
		String postParam = getPostParam(param);
		try {
			if( postParam == null ){
				// With no parameters the body is empty.
				mEntity = new StringEntity("");
			} else {
				mEntity = new StringEntity(postParam, "UTF-8");				
			}
		} catch (UnsupportedEncodingException e) {
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_CLIENT, e.getMessage());
		}
		((StringEntity)mEntity).setContentType("application/x-www-form-urlencoded");		
	}
	
	
	/**
	 * POST通信開始
	 * @return 通信結果
	 * @throws AapHttpPostException 
	 */
	protected AapHttpResponse execute() throws AapHttpPostException{

		try {
			mPost.setEntity(mEntity);
			// The entity is attached here rather than in the constructor, so parts added after
			// construction are included; the reply is kept in mResponse as well as returned.
			mResponse = new AapHttpResponse(mClient.execute(mPost));
		} catch (ClientProtocolException  e) {
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_CLIENT, e.getMessage());
		} catch (IOException e) {
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_CLIENT, e.getMessage());
		} catch(Exception e){
			// Any other failure from the client also becomes ERROR_HTTP_POST_CLIENT, keeping only
			// its message and not the original exception as the cause.
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_CLIENT, e.getMessage());
		}
		return mResponse;
	}
	
	
	/**
	 * 文字列パートを追加する
	 * @param name 文字列キー
	 * @param contentBody 文字列内容
	 * @throws AapHttpPostException
	 */
	protected void addPartStringBody(String name, String contentBody) throws AapHttpPostException{
		
		// Parts can be added only to the multipart body made by the URI-only constructor; a
		// form-encoded body is rejected.
		if( !(mEntity instanceof MultipartEntity)){
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_ENTITY, "Entityの型が違います");
		}
		try {
			((MultipartEntity)mEntity).addPart(name, new StringBody(contentBody, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_ENTITY, e.getMessage());
		}
	}

	
	/**
	 * byte配列パートを追加する
	 * @param name キー
	 * @param soundPressure PCM波形
	 * @throws AapHttpPostException
	 */
	protected void addPartByteArrayBody(String name, byte[] soundPressure) throws AapHttpPostException{

		if( !(mEntity instanceof MultipartEntity)){
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_ENTITY, "Entityの型が違います");
		}
		((MultipartEntity)mEntity).addPart(name, new ByteArrayBody(soundPressure, ""));		
	}

	
	/**
	 * ファイルパートを追加する
	 * @param name キー
	 * @param file ファイル
	 * @throws AapHttpPostException
	 */
	protected void addPartFileBody(String name, File file) throws AapHttpPostException{

		if( !(mEntity instanceof MultipartEntity)){
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_ENTITY, "Entityの型が違います");
		}
		// Checked here so that a missing file is reported as ERROR_HTTP_POST_FILE_READ when it is
		// added, rather than when the body is written during execute.
		if( ! file.exists() ){
			throw new AapHttpPostException(AapHttpPostException.ERROR_HTTP_POST_FILE_READ, "ファイルが存在しません");
		}
		((MultipartEntity)mEntity).addPart(name, new FileBody(file));		
	}
	
	
	/**
	 * パラメータの取得
	 * @param param パラメータリスト
	 * @return パラメータ
	 */
	private String getPostParam(String[] param){
		
		String str = null;
		if(param == null){
			return str;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(param[0]);
		for(int i = 1; i < param.length; i++){
			// Example: {"a=1", "b=2"} becomes "a=1&b=2", and a one-element array becomes its only
			// element.
			sb.append("&" + param[i]);
		}
		str = sb.toString(); 
		return str;
	}
	
}
