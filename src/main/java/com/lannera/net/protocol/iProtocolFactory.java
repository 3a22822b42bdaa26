/*
 * Wraps server endpoints as static calls. Each one fills a parameter map, appends its path to
 * iURL, and sends it through iHttp.doGet or iHttp.doPost. It then copies iHttp's last code and
 * message into result_code and result_msg, inherited from iProtocol. A method returns true only
 * when iHttp reports JSON code 0. An exception thrown before the request, such as a bad argument
 * or a file read error, gives false and leaves the result fields unchanged. Response bodies stay
 * in iHttp.getResultString for callers to parse.
 */
package com.lannera.net.protocol;

import com.lannera.net.bean.factory.FactoryTestResult;
import com.lannera.utility.utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class iProtocolFactory extends iProtocol {
	/**
	 * Endpoint paths, each appended to iURL to form a request URL.
	 */
	private static String cmd_admin_list_user="/admin/listUsers";
	private static String cmd_admin_list_complaint="/admin/listComplaints";
	private static String cmd_admin_reply_complaint="/admin/replyComplaint";
	private static String cmd_admin_get_verifyinfo="/admin/getVerifyInfo";
	private static String cmd_admin_verify_store="/admin/verifyStores";
	private static String cmd_admin_add_news="/admin/addNews";
	private static String cmd_admin_add_verifystep="/admin/updateVerifyStoresStep";
	private static String cmd_admin_list_verfitylocksmith="/admin/listVerifyLocksmithes";
	private static String cmd_admin_verfiy_locksmith="/admin/verifyLocksmithes";
	private static String cmd_admin_list_verifystore="/admin/listVerifyStores";
	private static String cmd_system_transfer_log="/system/transferLog";

	
	/**
	 * Posts the three test outcomes as strings, plus testAt formatted by utility.dateToStringL. A
	 * null result throws inside the try, so the method returns false.
	 */
	public synchronized static boolean test_result(FactoryTestResult result) {
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_reply_complaint;
			Map<String, String> map = new HashMap<String, String>();
			map.put("speaker", String.valueOf(result.speakerResult));
			map.put("key", String.valueOf(result.keyResult));
			map.put("wifi", String.valueOf(result.wifiResult));
			map.put("testAt", utility.dateToStringL(result.testAt));
			bOK=iHttp.doPost(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	
	//posts the file's text as the form field "log", with its name as "name"
	public synchronized static boolean transfer_log(String filepath) {
		// The whole file is read into one buffer sized from file.length() cast to int. If the file
		// is missing, or shrinks before readFully fills the buffer, an exception is caught and
		// false is returned.
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_system_transfer_log;
			File file=new File(filepath);
			byte[] buf=new byte[(int)file.length()];
			DataInputStream in=new DataInputStream(new FileInputStream(file));
			in.readFully(buf);
			in.close();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", file.getName());
			// The bytes are decoded as UTF-8, then form-encoded again by iHttp.formatH.
			map.put("log", new String(buf, "UTF-8"));
			bOK=iHttp.doPost(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	/**
	 * Sends type, page and pagesize as GET query parameters.
	 */
	public synchronized static boolean admin_list_complaint(int type,int page,int pagesize) {
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_list_complaint;
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", String.valueOf(type));
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(pagesize));
			bOK=iHttp.doGet(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	/**
	 * Posts the complaint id and reply text as form fields.
	 */
	public synchronized static boolean admin_reply_complaint(int id,String reply) {
			boolean bOK=false;
			try 
			{
				String sUrl=iURL+cmd_admin_reply_complaint;
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(id));
				map.put("reply", reply);
				bOK=iHttp.doPost(sUrl, map);
				result_code=iHttp.getLastCode();
				result_msg=iHttp.getLastMsg();
			}catch (Exception e) {
			}
			return bOK;
		}
	
	/**
	 * Requests one page of locksmith verifications via GET with page and pagesize.
	 */
	public synchronized static boolean admin_list_verify_locksmiths(int page,int pagesize)
	{
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_list_verfitylocksmith;
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(pagesize));
			bOK=iHttp.doGet(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	public synchronized static boolean admin_list_verify_stores(int page,int pagesize)
	{
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_list_verifystore;
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(pagesize));
			bOK=iHttp.doGet(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	/**
	 * A single id is sent under the field "ids", and pass is sent as "result".
	 */
	public synchronized static boolean admin_verify_locksmith(int id,int pass)
	{
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_verfiy_locksmith;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ids", String.valueOf(id));
			map.put("result", String.valueOf(pass));
			bOK=iHttp.doPost(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	/**
	 * Posts the store id, the pass value as "result", and msg as form fields.
	 */
	public synchronized static boolean admin_verify_store(int id,int pass,String msg)
	{
		boolean bOK=false;
		try 
		{
			String sUrl=iURL+cmd_admin_verify_store;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(id));
			map.put("result", String.valueOf(pass));
			map.put("msg", msg);
			bOK=iHttp.doPost(sUrl, map);
			result_code=iHttp.getLastCode();
			result_msg=iHttp.getLastMsg();
		}catch (Exception e) {
		}
		return bOK;
	}
	
	
	
}
