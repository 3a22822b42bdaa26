/*
 * Sends blocking HTTP GET and POST requests whose 200 response body is a JSON object carrying
 * "code" and "msg", and keeps the outcome in static fields read through getLastCode, getLastMsg
 * and getResultString. Each request runs on a new thread that the calling thread joins, so the
 * caller waits for the result. A JSESSIONID cookie from a 200 response is stored and sent on later
 * requests, so all calls share one session. doGet and doPost are static synchronized and reset the
 * shared fields first, so read the getters right after the call whose result you want.
 */
package com.lannera.net.protocol;

import com.lannera.utility.iout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class iHttp {
	/**
	 * Raw body of the last 200 response; reset to empty at the start of every request.
	 */
	private static String result_string="";
	private static String last_msg="";
	/**
	 * Holds -1 while a request runs, the HTTP status if it was not 200, or the JSON "code" once a
	 * 200 body parsed.
	 */
	private static int last_code=0;
	/**
	 * Empty means no session is known yet, so no Cookie header is added.
	 */
	private static String sessionID="";

	/**
	 * Builds a UTF-8 form-encoded body from every map entry, in the map's iteration order. A null
	 * map gives an empty form, and any exception is swallowed, so null is returned.
	 */
	public static HttpEntity formatH(Map<String, String> data )
	{
		HttpEntity httpentity = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			if(data!=null)
			{
			Set<String> keys=data.keySet();  
			Iterator<String> iterator=keys.iterator();   
			while(iterator.hasNext()){  
			String key=iterator.next();  
			params.add(new BasicNameValuePair(key, data.get(key))); 
			}}
	    	httpentity = new UrlEncodedFormEntity(params, "UTF-8"); 	
		}catch (Exception e) {
		}
		return httpentity;
	}
	
	/**
	 * Builds a query string in map iteration order, with keys and values appended exactly as
	 * given. For example, {"page":"1","pagesize":"20"} can give "?page=1&pagesize=20". A null map
	 * gives "" and an empty map gives "?".
	 */
	public static String formatS(Map<String, String> data)
	{
		String par="";
		
		if(data!=null)
		{
		par="?";	
		Set<String> keys=data.keySet();  
		Iterator<String> iterator=keys.iterator();   
		while(iterator.hasNext()){  
		String key=iterator.next();  
		par=par+key+"="+data.get(key);
		// The separator goes only between pairs, so the string never ends with "&".
		if(iterator.hasNext())
			par=par+"&";
		}
		}
		return par;
	}
		
	public static int getLastCode()
	{
		return last_code;
	}
	
	public static String getLastMsg()
	{
		return last_msg;
	}
	
	public static String getResultString()
	{
		return result_string;
	}
	
	/**
	 * Stores the value of the first cookie named JSESSIONID and stops scanning. If none is
	 * present, sessionID keeps its earlier value. Always returns true.
	 */
	private static boolean getCookie(CookieStore cookieStore)
	{
		List<Cookie> cookies = cookieStore.getCookies();  
		for (int i = 0; i < cookies.size(); i++) {  
		Cookie cookie = cookies.get(i);  
		if("JSESSIONID".equals(cookie.getName()))
		{
			sessionID=cookie.getValue();
			iout.println("iHttp cookie JSESSIONID="+sessionID);
			break;
		}
		}		
		return true;
	}

	/**
	 * Returns true only when the server answered 200 and the body's JSON "code" is 0.
	 */
	public static synchronized boolean doGet(final String url,final Map<String, String> data)//入参  
    {
		result_string="";
		last_msg="";
		// -1 stays in place if the request throws before a status is read, which makes the result
		// false.
		last_code=-1;
		Thread httpThread = new Thread() {
			public void run() {
		        try  
		        {  
		        	String nurl=url+formatS(data);
		            //生成请求对象//以GET方式向服务器传递参数
		            HttpGet httpRequest=new HttpGet(nurl);  
		            iout.println(">>iHttp doGet url="+nurl);
		            // The stored session is sent by hand because every request uses a new client
		            // with an empty cookie store.
		            if(!"".equalsIgnoreCase(sessionID))
		            {
		            	httpRequest.setHeader("Cookie", "JSESSIONID="+sessionID);
		            }
		            //取得http客户端  
		            HttpClient httpclient=new DefaultHttpClient();  
		            //请求http客户端  
		            HttpResponse httpResponse=httpclient.execute(httpRequest);  
		            
		            // The status is stored first, so a non-200 reply leaves it in last_code and
		            // the method returns false.
		            last_code=httpResponse.getStatusLine().getStatusCode();
		            //请求码等于200时成功  
		            if(last_code==200)  
		            {  
		            	CookieStore cookieStore = ((DefaultHttpClient) httpclient).getCookieStore();    
		            	//保存到本地  
		            	getCookie(cookieStore);
		            	
		            	//请求和响应都成功了  
		                //获得响应信息  
		            	result_string=EntityUtils.toString(httpResponse.getEntity());
		            	//解析
		            	JSONObject jall = new JSONObject(result_string);
		            	// "msg" is read before "code", so a body lacking "msg" throws and leaves
		            	// last_code at 200.
		            	last_msg=jall.getString("msg");
		            	last_code=jall.getInt("code");
		            }  
		        } catch (ClientProtocolException e)  
		        {  
		        	iout.println("iHttp doGet ClientProtocolException e="+e.getMessage());
		        }   
		        catch (IOException e)  
		        {  
		        	iout.println("iHttp doGet IOException e="+e.getMessage());
		        }  
		        catch (JSONException e)  
		        {  
		        	iout.println("iHttp doGet JSONException e="+e.getMessage());
		        } 
		        finally
		        {
		        	iout.println("<<iHttp doGet result="+result_string);
		        	iout.println(" ");
		        }
			}
		};
		httpThread.start();
		try {
			// Joining makes the call synchronous; if the join is interrupted, the method returns
			// with whatever last_code holds at that moment.
			httpThread.join();
		} catch (Exception e) {
		}
		// For example, HTTP 200 with {"code":0,"msg":"ok"} gives true; {"code":3,...} gives false
		// with last_code 3; HTTP 404 gives false with last_code 404.
		return (last_code==0);
    }
	
	/**
	 * Same flow as doGet, but the map travels as a form body and the URL is used unchanged.
	 */
	public static synchronized boolean doPost(final String url,final Map<String, String> data)//入参  
    {
		result_string="";
		last_msg="";
		last_code=-1;
		Thread httpThread = new Thread() {
			public void run() {

		        try  
		        {  
		            //生成请求对象  
		            HttpPost httpRequest=new HttpPost(url);  
		            //添加要传递的参数  
		            //添加表单数据 
		            HttpEntity httpentity = formatH(data);
		            // If formatH returned null, the POST is sent with no body.
		            if(httpentity!=null)
		            {
		           httpRequest.setEntity(httpentity);     
		            }
		           
		            iout.println(">>iHttp doPost url="+url);
		            if(!"".equalsIgnoreCase(sessionID))
		            {
		            httpRequest.setHeader("Cookie", "JSESSIONID="+sessionID);
		            }
		            //取得http客户端  
		            HttpClient httpclient=new DefaultHttpClient();  
		            //请求http客户端  
		            HttpResponse httpResponse=httpclient.execute(httpRequest);  
		            
		            last_code=httpResponse.getStatusLine().getStatusCode();
		            //请求码等于200时成功  
		            if(last_code==200)  
		            {  
		            	// The cast works because DefaultHttpClient extends AbstractHttpClient,
		            	// which exposes the cookie store.
		            	CookieStore cookieStore = ((AbstractHttpClient) httpclient).getCookieStore();    
		            	//保存到本地  
		            	getCookie(cookieStore);
		            	//请求和响应都成功了  
		                //获得响应信息  
		            	result_string=EntityUtils.toString(httpResponse.getEntity());
		            	//解析
		            	JSONObject jall = new JSONObject(result_string);
		            	last_msg=jall.getString("msg");
		            	last_code=jall.getInt("code");
		            }  
		        } catch (ClientProtocolException e)  
		        {  
		        	iout.println("iHttp doPost ClientProtocolException e="+e.getMessage());
		        }   
		        catch (IOException e)  
		        {  
		        	iout.println("iHttp doPost IOException e="+e.getMessage());
		        }  
		        catch (JSONException e)  
		        {  
		        	iout.println("iHttp doPost JSONException e="+e.getMessage());
		        }
		        finally
		        {
		        	iout.println("<<iHttp doPost result="+result_string);
		        	iout.println(" ");
		        }
		        
			}
		};
		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}
		return (last_code==0);
    }

}
