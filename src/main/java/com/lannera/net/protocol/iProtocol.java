/*
 * Holds the server base URL and the last result code and message.
 */
package com.lannera.net.protocol;

public class iProtocol {
	
	protected static String iURL=System.getProperty("treadmill.server.url", "http://203.0.113.15:8080/lsu");

	protected static String result_msg="";
	protected static int result_code=0;
}
