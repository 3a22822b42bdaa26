/*
 * Implements the interface over UDP on local port 5430, binding a new socket for each write or
 * read and closing it after one send or receive. Writes return 1 on success and reads return 0,
 * and both return -1 on any exception. All other operations return fixed values.
 */
package com.lannera.machine.Uart;

import com.lannera.utility.iout;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Udp implements UartInterface
{

	private static final int UDP_PORT = 5430;	
	private static UartInterface g_Uart = null;

	public static UartInterface getInstance()
    {	
        if(g_Uart == null)
        {	
        	g_Uart = new Udp();
        }       
        return g_Uart; 
    }
	
	public synchronized int uOpenHandle()
	{
		return 1;
	}
	public synchronized int uCloseHandle()
	{
		return 1;
	}
	public synchronized int uWriteBuf(byte[] writeBuff, int writeLen)
	{
		int ret = 1;
		DatagramSocket sender = null;	
		try 
		{
			// Binds the fixed local port on every call. If the port is already bound, the
			// constructor throws and the method returns -1.
			sender = new DatagramSocket(UDP_PORT);			
			DatagramPacket packet = new DatagramPacket(writeBuff, writeLen);
			sender.send(packet);
			sender.close();

			// The byte dump is logged only after send succeeds, so failed sends leave only the
			// stack trace.
			String sendCmd = "udp Send Command : ";
    		for ( int i=0 ;i<writeLen ;i++ )
    		{
    			sendCmd += " [" + i + "]=" + String.format("0x%02X", writeBuff[i]);
    		}
    		iout.println(sendCmd);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// The socket may still be open if send threw, so it is closed here. It is null when
			// the constructor itself failed.
			if ( sender != null ) sender.close();
			ret = -1;
		}
		
        return ret;
	}
	public synchronized int uReadBuf(byte[] readBuff)
	{
		int ret = 0;
		DatagramSocket receiver = null;		
		try 
		{	
			receiver = new DatagramSocket(UDP_PORT);
			// The receive waits at most 50 ms. A timeout throws SocketTimeoutException, which is
			// caught and turned into -1.
			receiver.setSoTimeout(50);
			// The packet length is fixed at 40, so readBuff shorter than 40 bytes throws
			// IllegalArgumentException, and -1 is returned. Longer datagrams are cut to 40 bytes.
			DatagramPacket packet = new DatagramPacket(readBuff,40);
			receiver.receive(packet);
			receiver.close();			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if ( receiver != null ) receiver.close();
			ret = -1;
		}
        // On success this returns 0, not the number of bytes received, so callers learn only that
        // a datagram arrived.
        return ret;
	}
	public synchronized int uStartTimer(int mSec)
	{
		return 1;
	}
	public synchronized int uStopTimer()
	{
		return 1;
	}
	public synchronized int uClickDog(int num)
	{
		return 1;
	}	
	public synchronized int uSetBandRate(int bandrate)
	{
		return 1;
	}
	public synchronized int uSetTouchSound()
	{
		return 1;
	}
	public synchronized int uSetBackGround(int mode)
	{
		return 1;
	}
	public synchronized int ustartFinish(int sec)
	{
		return 1;
	}
	public int uupdateInfo(byte[] info,int type)
	{
		return 1;
	}
	public boolean ugetSafeSwitcher()
	{
		return true;
	}
	public int ugetMachineInfo(byte[] info)
	{
		return 1;
	}
	public int uupdateMachineInfo(byte[] info)
	{
		return 1;
	}
	public int usendKey(int keyCode)
	{
		return 1;
	}
	public String ugetVersion()
	{
		return "";
	}
}
