/*
 * Holds a service ID and a request ID and writes them as a UTF-8 XML document rooted at sas,
 * version 1.0, whose info element carries request_id. The constructor makes one serializer and one
 * byte buffer, and each getUserInfo call reuses them. Fields not set keep the constructor's
 * defaults.
 */
package jp.co.fentenia.android.app.SnoringCheckD.userinfo;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.fentenia.android.xml.AapXmlWriterException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 解析結果取得用パラメータを管理するクラスです。<br>
 * 各パラメータのセッター、ゲッター、XML文書への出力メソッドを提供します。
 */
public class AnalyzeResultInfo {
	private XmlSerializer mXmlSrl;
	private ByteArrayOutputStream mOutStrm;
	
	private String mServiceId;
	private String mRequestId;
	
	/** テキストエンコーディング指定 */
	private final String ENCORDING = "UTF-8";
	
	/**
	 * コンストラクタ<br>
	 */
	public AnalyzeResultInfo(){
		mXmlSrl = Xml.newSerializer();
		mOutStrm = new ByteArrayOutputStream();
		
		// These values go into the XML unchanged unless the setters replace them.
		String AssumeServiceID = "YOUR_SERVICE_ID";
		String AssumeRequestID = "12345";
		
		mServiceId = AssumeServiceID;
		mRequestId = AssumeRequestID;
		
	}
	
	/**
	 * サービスIDを取得する。<br>
	 * 
	 * @return サービスID
	 */
	public String getServiceId() {
		return mServiceId;
	}
	
	/**
	 * サービスIDを設定する。<br>
	 * 
	 * @param serviceId サービスID 
	 */
	public void setServiceId(String serviceId) {
		this.mServiceId = serviceId;
	}

	/**
	 * リクエストIDを取得する。<br>
	 * 
	 * @return リクエストID
	 */	
	public String getRequestId() {
		return mRequestId;
	}
	
	/**
	 * リクエストIDを設定する。<br>
	 * 
	 * @param requestId リクエストID
	 */
	public void setRequestId(String requestId) {
		this.mRequestId = requestId;
	}
	
	/**
	 * 各パラメータをXML形式で返す。<br>
	 * 
	 * @return XML形式
	 * @throws AapXmlWriterException　テキストの構築、セットエラー
	 */
	public String getUserInfo() throws  AapXmlWriterException{

		String userInfo = null;
		
		try {
			// Without this reset, a second call would return the previous document followed by the
			// new one.
			mOutStrm.reset();
			mXmlSrl.setOutput(mOutStrm, ENCORDING);
			mXmlSrl.startDocument(ENCORDING, true);
			mXmlSrl.startTag("", "sas");
			mXmlSrl.attribute("", "version", "1.0");
				mXmlSrl.startTag("", "service_id");
				mXmlSrl.text(mServiceId);
				mXmlSrl.endTag("", "service_id");
				mXmlSrl.startTag("", "info");
					mXmlSrl.startTag("", "request_id");
					mXmlSrl.text(mRequestId);
					mXmlSrl.endTag("", "request_id");
				mXmlSrl.endTag("", "info");
			// sas gets no explicit endTag; endDocument closes the still-open tags, and flush moves
			// the bytes into the buffer before it is read.
			mXmlSrl.endDocument();
			mXmlSrl.flush();
			userInfo = mOutStrm.toString();

		} catch (IllegalArgumentException e) {
			// All three serializer error types become AapXmlWriterException, keeping only the
			// message.
			throw new AapXmlWriterException(e.getMessage());
		} catch (IllegalStateException e) {
			throw new AapXmlWriterException(e.getMessage());
		} catch (IOException e) {
			throw new AapXmlWriterException(e.getMessage());
		}

		return userInfo;
	}
}
