/*
 * Keeps a process-wide boolean flag that callers set with Lock, clear with unLock and read with
 * isLock, logging each access. No call blocks a thread, so callers must check isLock themselves
 * before acting.
 */
package com.lannera.system;

import com.lannera.utility.iout;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class iMutexLock {
    private static boolean bLock = false;
	private static Lock lock = new ReentrantLock();		   
	private static Vector<Integer> vector = new Vector<Integer>();
	
	public static synchronized void Lock(){
		synchronized(vector){
			bLock = true;
			iout.println("iMutexLock Lock=" + bLock);
		}
	}
	
	public static synchronized void unLock(){
		synchronized(vector){
			bLock = false;
			iout.println("iMutexLock Lock=" + bLock);
		}
	}
	
	public static synchronized boolean isLock() {
		synchronized (vector) {
			iout.println("iMutexLock isLock="+bLock);
			return bLock;
		}
	}
}
