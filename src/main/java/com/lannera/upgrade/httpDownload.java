/*
 * Downloads a URL to a local file synchronously. download stores the URL and path in fields,
 * starts a downloadThread and joins it, then returns ret: 0 if the body was fully written,
 * otherwise -1. The thread waits for an exclusive lock on the file, streams the response into it
 * and releases the lock. In its finally block it closes the output, and when that fails it deletes
 * the local file.
 */
package com.lannera.upgrade;

import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class httpDownload {
	private String serverpath ="";
	private String  localpath ="";
	/**
	 * Reset before each thread starts; the join in download makes the thread's write visible to
	 * the caller.
	 */
	private int ret = -1;
	
	/**
	 * Blocks until the transfer ends. Concurrent calls on one instance would share serverpath and
	 * localpath.
	 */
	public  int download(String urlstr,String local)
    {
		serverpath = urlstr;
		localpath = local;
		try {
			ret = -1;
			Thread th = new downloadThread();
			th.start();
			th.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        return ret;
    }

	
	public class downloadThread extends Thread
	{
		
		
		@Override
		public void run() {
			super.run();
			OutputStream output = null;
            try{
            	URL url=new URL(serverpath); 
		        HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		        File resultFile = new File(localpath);   
		        RandomAccessFile out = new RandomAccessFile(resultFile,"rw");
		        FileChannel fcout = out.getChannel();
		        FileLock flout = null;
		        // wait until the local file can be locked
		        while (true) {   
		            try {   
		            	flout = fcout.lock();     
		                break;   
		            }
		            catch (Exception e) {   
		            	sleep(1000);   
		            }   
		        }
		        InputStream input = conn.getInputStream();
		        // A second stream on the same file, which truncates it before the body is written.
		        output = new FileOutputStream(resultFile);
		        byte[] buffer = new byte[4096];  
		        int len; 
		        while((len = input.read(buffer)) != -1){   
		        	output.write(buffer, 0, len);   
		        }   
		        output.flush();   
		        // Set only after the whole body is written and flushed; any earlier exception
		        // leaves ret at -1.
		        ret = 0;
		         
		        flout.release();   
		        fcout.close();   
		        out.close();
            }catch(MalformedURLException e) 
            {    
            	e.printStackTrace();
            }catch(IOException e)
            { 
            	e.printStackTrace();
            }catch(Exception e)
            { 
            	e.printStackTrace();
            }
            finally {
                // a missing output stream also counts as a failed download
                try {
                    output.close();
                    iout.println("httpDownload download (+"+serverpath+") success");
                }catch (Exception e) {
                	// Removes the partial or empty file left by the failed attempt.
                	utility.deleteFile(localpath);
                	iout.println("httpDownload download (+"+serverpath+") fail");
                    e.printStackTrace();
                }
            }
           
		}
		
	}
	
}
