/*
 * Keeps one shared set of factory sub-tests for keys, speaker, Wi-Fi and LCD, and combines their
 * pass flags. prepare must run first: it puts the machine into key-check mode, stops it and starts
 * the key test, while finish returns the machine to normal mode. Screens reach the same sub-test
 * objects through getInstance and the public fields, and submit sends their results through
 * FactoryBean.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.content.Context;

import com.lannera.machine.MachineManager;
import com.lannera.net.bean.factory.FactoryBean;
import com.lannera.net.bean.factory.FactoryTestResult;
import com.lannera.version.iVersion;

public class FactoryTest {
	private MachineManager MM=null;
	private FactoryTestResult testResult;
	private static FactoryTest gFactoryTest=null;
	private Context mContext;
	private iVersion iv;
	public FactoryTest(){
		testResult=new FactoryTestResult();
		keyTest=new FactoryKeyTest();
		speakerTest=new FactorySpeakerTest();
		wifiTest=new FactoryWifiTest();
		lcdTest=new FactoryLCDTest();
	}
	
	/**
	 * The instance is created lazily on the first call, so every screen sees the same pass flags.
	 */
	public static FactoryTest getInstance(){
		if(gFactoryTest==null){
			gFactoryTest=new FactoryTest();
		}
		return gFactoryTest;
	}
	
	//准备工作，获取版本信息，停止电机，进入按键测试
	public void prepare(Context context){
		iv=iVersion.getInstance();	
		MM=MachineManager.getInstance(context);
		MM.setMMode(MachineManager.MODE_CHECKKEY); //进入按键检测模式。
		MM.stop(false);
		
		keyTest.init();	//按键测试初始化。
	}
	
	/**
	 * Does nothing if prepare never ran, because MM is still null.
	 */
	public void finish(){
		if(MM!=null){
			MM.setMMode(MachineManager.MODE_NORMAL);//回到正常模式。
		}
	}
	
	public void submit(){
		// Each flag is sent as 1 for pass and 0 otherwise; the LCD result is not included.
		testResult.speakerResult=speakerTest.isPass()?1:0;
		testResult.keyResult=keyTest.isPass()?1:0;
		testResult.wifiResult=wifiTest.isPass()?1:0;
		FactoryBean.getInstance().test_result(testResult);
	}
	
	public boolean isAllPass(){
		// Only the key and speaker tests decide this; the Wi-Fi flag has no effect here.
		return keyTest.isPass()&&speakerTest.isPass();
	}
	
	public void reset(){
		speakerTest.setPass(false);
		keyTest.reset();
		wifiTest.setPass(false);
	}
	
	public FactoryKeyTest keyTest;
	public FactorySpeakerTest speakerTest;
	public FactoryWifiTest wifiTest;
	public FactoryLCDTest lcdTest;
}
